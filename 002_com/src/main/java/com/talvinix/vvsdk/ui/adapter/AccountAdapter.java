/*
 * Lists recently used accounts for picking at login; the list starts empty under the Twsdk channel
 * check, and tapping a row's exit icon hands the account to the listener, drops it from the list
 * and persists it through AccountManager.
 */
package com.talvinix.vvsdk.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvinix.vvsdk.bean.AccountInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.image.ImageLoader;

import java.util.ArrayList;

/**
 * 账号列表适配器
 */

public class AccountAdapter extends BaseListAdapter<AccountInfo> implements View.OnClickListener {

    private AccountSelectListener listener;

    public AccountAdapter(Context context) {
        // The recent-accounts list goes straight to BaseListAdapter, which stores it without
        // copying, so removeItem also changes that list object.
        super(context, ChannelChecks.isTwsdk() ? new ArrayList<AccountInfo>() : AccountManager.getRecentAccounts(), ResourceUtil.getLayoutId(context, "ml_item_account_list"));
    }

    @Override
    protected void bindView(View convertView, AccountInfo data, int position) {
        TextView tv_account = findCachedView(convertView, ResourceUtil.getIdResource("tv_account"));
        TextView tv_recentlyZone = findCachedView(convertView, ResourceUtil.getIdResource("tv_recentlyZone"));
        ImageView iv_exit = findCachedView(convertView, ResourceUtil.getIdResource("iv_exit"));
        ImageView iv_avatar = findCachedView(convertView, ResourceUtil.getIdResource("iv_avatar"));
        String account = data.getAccount();
        // Login type 2 under Twsdk shows the area code first; area code 86 and account 1234 give
        // +86 1234.
        if (ChannelChecks.isTwsdk() && data.getLoginType() == 2) {
            account = "+" + data.getAreaCode() + " " + account;
        }
        tv_account.setText(account);
        ImageLoader.getInstance().displayImage(data.getAvatarUrl(), iv_avatar, ResourceUtil.getDrawableId("ml_ic_default_avatar"));
        tv_recentlyZone.setText(String.format(context.getResources().getString(ResourceUtil.getStringId("ml_format_login_zone_symbol")), TextUtils.isEmpty(data.getRecentZone()) ? "无" : data.getRecentZone()));
        // The row's AccountInfo rides on the icon's tag so onClick can tell which account was
        // tapped without a position.
        iv_exit.setTag(data);
        iv_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AccountInfo accountInfo = (AccountInfo) v.getTag();
        if (listener != null) {
            listener.onAccountSelected(accountInfo);
        }
        // Removal happens after the listener call, so the listener still sees the account in the
        // list.
        removeItem(accountInfo);
        AccountManager.persistAccount(accountInfo);
    }

    public void setListener(AccountSelectListener listener) {
        this.listener = listener;
    }

    public interface AccountSelectListener {
        void onAccountSelected(AccountInfo accountInfo);
    }
}
