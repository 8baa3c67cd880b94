/*
 * Shows stored history accounts with area code, last zone and last login time, each with a button
 * that, inside AtyLoginRegister, triggers a back press, publishes event 1005 with the account and,
 * outside the Twsdk channel, passes the account to a FrgLogin if one is current.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvinix.vvsdk.bean.AccountInfo;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.fragment.FrgLogin;
import com.talvinix.vvsdk.util.DateUtils;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.util.Date;

/**
 * 历史账号列表适配器
 */

public class AccountHistoryAdapter extends BaseListAdapter<AccountInfo> implements View.OnClickListener {

    public AccountHistoryAdapter(Context context) {
        super(context, AccountStore.getInstance().getHistoryAccounts(), ResourceUtil.getLayoutId(context, "ml_item_account_history_list"));
    }

    @Override
    public int getCount() {
        // Overrides the base count so maxCount is ignored and every history entry is shown.
        return items.size();
    }

    @Override
    protected void bindView(View convertView, AccountInfo data, int position) {
        TextView tv_account = findCachedView(convertView, ResourceUtil.getIdResource("tv_account"));
        TextView tv_recentlyZone = findCachedView(convertView, ResourceUtil.getIdResource("tv_recentlyZone"));
        TextView tv_loginTime = findCachedView(convertView, ResourceUtil.getIdResource("tv_loginTime"));
        Button btn_copyAccount = findCachedView(convertView, ResourceUtil.getIdResource("btn_copyAccount"));
        String account = data.getAccount();
        // Any non-empty area code is prefixed under Twsdk, unlike the recent-account list, which
        // also checks the login type.
        if (ChannelChecks.isTwsdk() && !TextUtils.isEmpty(data.getAreaCode())) {
            account = "+" + data.getAreaCode() + " " + account;
        }
        tv_account.setText(account);
        tv_recentlyZone.setText(String.format(context.getResources().getString(ResourceUtil.getStringId("ml_format_login_zone")), TextUtils.isEmpty(data.getRecentZone()) ? ResourceUtil.getString("ml_none") : data.getRecentZone()));
        String time = "";
        // A login time of 0 leaves the field blank; other values are epoch milliseconds formatted
        // with DateUtils.DEFAULT_FORMAT.
        if (data.getLoginTime() == 0) {
            time = "";
        } else {
            time = DateUtils.formatDate(new Date(data.getLoginTime()), DateUtils.DEFAULT_FORMAT);
        }
        tv_loginTime.setText(time);
        btn_copyAccount.setTag(data);
        btn_copyAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AccountInfo accountInfo = (AccountInfo) v.getTag();
        // Clicks from any other context do nothing.
        if (context instanceof AtyLoginRegister) {
            ((AtyLoginRegister) context).onBackPressed();
            EventPublisher.instance().publish(1005, accountInfo);
            // 记住该历史账号数据
            if (!ChannelChecks.isTwsdk()) {
                AtyLoginRegister.FragmentController fragmentController = ((AtyLoginRegister) context).getController();
                // The fragment is looked up after onBackPressed, so it is whichever one the
                // controller reports at that moment.
                if (fragmentController.getCurrentFragment() instanceof FrgLogin) {
                    FrgLogin frgLogin = (FrgLogin) fragmentController.getCurrentFragment();
                    frgLogin.rememberAccount(accountInfo);
                }
            }
        }
    }
}
