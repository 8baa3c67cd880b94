/*
 * Lists recent accounts with avatar, name and last zone, and lets the user act on one through its
 * exit icon. Outside the Twsdk channel the list comes from AccountManager.getRecentAccounts(); on
 * Twsdk it starts empty. A tap on the exit icon tells the listener, removes the entry from the
 * adapter's list and passes the account to AccountManager.persistAccount.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.image.ImageLoader;

import java.util.ArrayList;

public class AccountAdapter extends BaseListAdapter<AccountInfo> implements View.OnClickListener {
    public interface AccountSelectListener {
        void onAccountSelected(AccountInfo accountInfo);
    }

    private AccountSelectListener listener;

    public void setListener(AccountSelectListener listener) {
        this.listener = listener;
    }

    public AccountAdapter(Context context) {
        // BaseListAdapter keeps the list object it is given, so later removals change the list
        // returned by getRecentAccounts, not a copy.
        super(context,
                ChannelChecks.isTwsdk() ? new ArrayList<AccountInfo>() : AccountManager.getRecentAccounts(),
                ResourceUtil.getLayoutId(context, "ml_item_account_list"));

    }

    @Override
    protected void bindView(View convertView, AccountInfo accountInfo, int pos) {
        TextView tvAccount = findCachedView(convertView, ResourceUtil.getIdResource("tv_account"));
        TextView tvloginZone = findCachedView(convertView, ResourceUtil.getIdResource("tv_recentlyZone"));
        ImageView logOut = findCachedView(convertView, ResourceUtil.getIdResource("iv_exit"));
        ImageView ivAvatar = findCachedView(convertView, ResourceUtil.getIdResource("iv_avatar"));

        String loginNick = accountInfo.getAccountName();
        if (ChannelChecks.isTwsdk()) {
            // Area type 2 gets a country-code prefix; for example, code 852 with name abc shows as
            // "+852 abc".
            if (accountInfo.getAreaType().intValue() == 2) {
                loginNick = "+" + accountInfo.getCountryCode() + " " + loginNick;
            }
        }
        tvAccount.setText(loginNick);
        ImageLoader.getInstance().loadImage(accountInfo.getAvatar(), ivAvatar, Integer.valueOf(ResourceUtil.getDrawableId("ml_ic_default_avatar")));
        String zone = context.getResources().getString(ResourceUtil.getStringId("ml_format_login_zone_symbol"));
        // The zone format resource is filled with "无" when the server name is null or empty.
        if (TextUtils.isEmpty(accountInfo.getServerName())) {
            zone = String.format(zone, "无");
        } else {
            zone = String.format(zone, accountInfo.getServerName());
        }
        tvloginZone.setText(zone);
        // The tag carries this row's AccountInfo to onClick, since the icon view is reused across
        // rows.
        logOut.setTag(accountInfo);
        logOut.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        AccountInfo info = (AccountInfo) v.getTag();
        if (listener != null) {
            listener.onAccountSelected(info);
        }
        // The listener is called while the account is still in the list; removal then refreshes
        // the view before the account is persisted.
        removeItem(info);
        AccountManager.persistAccount(info);
    }
}
