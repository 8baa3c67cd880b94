/*
 * Shows the locally stored history accounts in a list, with a title and a back area that hands
 * navigation to the host activity. The adapter is created in initViews, and onResume refills it
 * from AccountStore each time the page becomes visible.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.adapter.AccountHistoryAdapter;
import com.talvinix.vvsdk.util.ResourceUtil;

/**
 * 账号记录Tab页
 */
public class FrgHistoryAccountList extends FrgBase implements View.OnClickListener{
    private AccountHistoryAdapter accountAdapter;
    private ListView accountList;
    private TextView noDataTip;
    private View backArea;
    private TextView titleView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(ResourceUtil.getLayoutId(activity, "ml_fragment_history_account_list"), null);

        initViews(layout);

        return layout;
    }

    private void initViews(View layout) {
        backArea = layout.findViewById(ResourceUtil.getIdResource("lyt_backArea"));
        titleView = (TextView) layout.findViewById(ResourceUtil.getIdResource("tv_title"));
        noDataTip = (TextView) layout.findViewById(ResourceUtil.getIdResource("tv_noDataTip"));

        this.titleView.setText(ActivityTracker.getApplication().getResources().getString(ResourceUtil.getStringId("ml_history_account")));
        backArea.setOnClickListener(this);
        accountAdapter = new AccountHistoryAdapter(activity);

        accountList = (ListView) layout.findViewById(ResourceUtil.getIdResource("lv_account"));
        accountList.setAdapter(accountAdapter);

        // The empty tip is checked only once, when the view is built. The refill in onResume does
        // not show or hide it again.
        if (accountAdapter.getCount() <= 0)
            noDataTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == backArea) {
            // Back is left to the activity, so this page keeps no navigation state of its own.
            activity.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, the whole list is replaced with the current history accounts, which
        // picks up changes made while the page was hidden.
        accountAdapter.replaceItems(AccountStore.getInstance().getHistoryAccounts(), true);
    }

}
