/*
 * Shows the stored account history, one row per account with name, zone and last login time, and
 * fills the login form when a row's button is tapped. The list comes from AccountStore's history.
 * onClick acts only when the adapter's context is AtyLoginRegister. It then calls onBackPressed,
 * publishes event 1005 with the account and, outside Twsdk, asks a current FrgLogin to remember
 * it.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.fragment.FrgLogin;
import com.talvinix.vvsdk.util.DateUtils;
import com.talvinix.vvsdk.util.ResourceUtil;

import java.util.Date;

/**
 * 账号历史界面的账号列表适配器
 */
public class AccountHistoryAdapter extends BaseListAdapter<AccountInfo> implements View.OnClickListener {

    public AccountHistoryAdapter(Context context) {
        super(context, AccountStore.getInstance().getHistoryAccounts(),
                ResourceUtil.getLayoutId(context, "ml_item_account_history_list"));
    }


    /**
     * Overrides the base count so maxCount is ignored and every history entry is shown.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    protected void bindView(View convertView, AccountInfo accountInfo, int position) {
        TextView tvAccount = findCachedView(convertView, ResourceUtil.getIdResource("tv_account"));
        TextView tvLoginZone = findCachedView(convertView, ResourceUtil.getIdResource("tv_recentlyZone"));
        TextView tvLoginTime = findCachedView(convertView, ResourceUtil.getIdResource("tv_loginTime"));
        Button btnRemove = findCachedView(convertView, ResourceUtil.getIdResource("btn_copyAccount"));

        String loginNick = accountInfo.getAccountName();
        // Unlike AccountAdapter, the prefix here depends only on a non-empty country code, not on
        // the area type.
        if (ChannelChecks.isTwsdk() && !TextUtils.isEmpty(accountInfo.getCountryCode())) {
            loginNick = "+" + accountInfo.getCountryCode() + " " + loginNick;
        }
        tvAccount.setText(loginNick);
        String zone = context.getResources().getString(ResourceUtil.getStringId("ml_format_login_zone"));
        if (TextUtils.isEmpty(accountInfo.getServerName())) {
            // A missing server name puts the ml_none string into the zone pattern.
            zone = String.format(zone, ResourceUtil.getString3("ml_none"));
        } else {
            zone = String.format(zone, accountInfo.getServerName());
        }
        tvLoginZone.setText(zone);
        // A last-login time of 0 leaves the field blank instead of formatting the epoch; other
        // values are taken as milliseconds by new Date.
        tvLoginTime.setText(accountInfo.getLastLoginTime() == 0 ? "" : DateUtils.formatDate(new Date(accountInfo.getLastLoginTime()),
                DateUtils.DEFAULT_FORMAT));

        btnRemove.setTag(accountInfo);
        btnRemove.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        AccountInfo accountInfo = (AccountInfo) v.getTag();
        //填充账户
        if (context instanceof AtyLoginRegister) {
            ((AtyLoginRegister) context).onBackPressed();
            // Published only after onBackPressed has been called on the activity.
            EventPublisher.instance().publish(1005, accountInfo);
            if (!ChannelChecks.isTwsdk()) {
                AtyLoginRegister.FragmentController mController = ((AtyLoginRegister) context).getController();
                // The cast below runs only after this instanceof check, so any other current
                // fragment is left alone.
                if (mController.getCurrentFragment() instanceof FrgLogin) {
                    ((FrgLogin) mController.getCurrentFragment()).rememberAccount(accountInfo);
                }
            }

        }
    }
}
