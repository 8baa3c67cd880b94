/*
 * Shows a dropdown of saved accounts and reports the user's choices both to an optional
 * AccountListCallback and as numbered events on the shared EventPublisher. initView builds the
 * list with a footer row and wires up item clicks, the adapter's own per-row listener, the footer
 * and an outer touch area. On one channel, showAtLocation first loads and filters the recent
 * accounts, and shows the window only once the filtered list reaches the main thread. Every close
 * in this class goes through dismiss, so onDismiss and event 1000 follow any selection, footer
 * click or touch-area tap.
 */
package com.talvinix.vvsdk.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.adapter.AccountAdapter;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.List;

public class AccountListPopup extends PopupWindow implements View.OnClickListener {

    private ListView accountList;
    private View touchArea;
    private View footerView;

    private Context context;
    private AccountAdapter adapter = null;
    private AccountListCallback callback;

    public AccountListPopup(Context context, AccountListCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        initView();
    }

    @Override
    public void setTouchInterceptor(View.OnTouchListener l) {
        super.setTouchInterceptor(l);
    }

    private void initView() {
        // Size comes from dimension resources. The empty ColorDrawable background, together with
        // outside-touchable, lets a tap outside the window close it.
        setWidth(ResourceUtil.getDimenPixelSize(context, "ml_dialog_width"));
        setHeight(ResourceUtil.getDimenPixelSize(context, "ml_account_list_win_height"));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(ResourceUtil.getLayoutId(context, "ml_win_account_list"), null);
        accountList = contentView.findViewById(ResourceUtil.getIdResource("lv_account"));
        touchArea = contentView.findViewById(ResourceUtil.getIdResource("v_touchArea"));
        touchArea.setOnClickListener(this);

        footerView = inflater.inflate(ResourceUtil.getLayoutId(context, "ml_footer_account_list"), null);
        // The footer sits after the last account row, and there are no header rows, so its list
        // position equals adapter.getCount().
        accountList.addFooterView(footerView);

        adapter = new AccountAdapter(context);
        // The adapter's per-row listener reports the row through onAccountDelete and event 1003,
        // and it does not close the popup.
        adapter.setListener(new AccountAdapter.AccountSelectListener() {
            @Override
            public void onAccountSelected(AccountInfo accountInfo) {
                if (callback != null) {
                    callback.onAccountDelete(accountInfo);
                }
                EventPublisher.instance().publish(1003, accountInfo);
            }
        });
        accountList.setAdapter(adapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The range check skips the footer row: with 3 accounts the footer is position 3,
                // which fails 3 < 3, so that click only dismisses.
                if (position >= 0 && position < adapter.getCount()) {
                    if (callback != null) {
                        callback.onAccountSelected((AccountInfo) adapter.getItem(position));
                    }
                    EventPublisher.instance().publish(1002, adapter.getItem(position));
                }
                // Dismisses on every item click, including out-of-range positions.
                dismiss();
            }
        });

        footerView.setOnClickListener(this);

        setContentView(contentView);
    }

    @Override
    public void onClick(View v) {
        // The footer starts the add-account flow and then closes; the touch area only closes.
        if (v == footerView) {
            if (callback != null) {
                callback.onAddAccount();
            }
            EventPublisher.instance().publish(1001);
            dismiss();
        } else if (v == touchArea) {
            dismiss();
        }
    }

    @Override
    public void showAtLocation(final View anchor, final int gravity, final int x, final int y) {
        // Outside the channel checked by isTwsdk, the window shows at once with whatever the
        // adapter already holds.
        if (!ChannelChecks.isTwsdk()) {
            super.showAtLocation(anchor, gravity, x, y);
            return;
        }

        // Recent accounts are narrowed by area type: type 2 when the config state reports logged
        // in, type 1 otherwise. toList gathers them so the adapter is replaced in one step.
        Observable.fromIterable(AccountManager.getRecentAccounts()).filter(new io.reactivex.functions.Predicate<AccountInfo>() {
            @Override
            public boolean test(AccountInfo it) {
                // 根据状态筛选账号类型
                if (SdkGlobals.ConfigState.isLoggedIn()) {
                    return it.getAreaType().intValue() == 2;
                }
                return it.getAreaType().intValue() == 1;
            }
        }).toList().toObservable().observeOn(Schedulers.mainThread()).doOnNext(new io.reactivex.functions.Consumer<List<AccountInfo>>() {
            @Override
            public void accept(List<AccountInfo> list) {
                adapter.replaceItems(list, true);
                // The window is shown only after the filtered list arrives on the main thread, so
                // the rows are in place when it appears. Calling the outer class's super avoids
                // re-entering this override.
                AccountListPopup.super.showAtLocation(anchor, gravity, x, y);
            }
        }).subscribe(new ApiSubscriber());

    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Runs after the window is gone, on every dismissal path, including after a selection or
        // an add-account click.
        if (callback != null) {
            callback.onDismiss();
        }

        EventPublisher.instance().publish(1000);
    }

    /**
     * Receives the popup's outcomes. Events carrying the same information are published whether or
     * not a callback is set.
     */
    public interface AccountListCallback {

        public void onAccountSelected(AccountInfo info);

        public void onAccountDelete(AccountInfo info);

        public void onAddAccount();

        public void onDismiss();
    }
}
