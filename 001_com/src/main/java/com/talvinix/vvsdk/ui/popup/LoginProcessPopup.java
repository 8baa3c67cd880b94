package com.talvinix.vvsdk.ui.popup;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.callback.ShareCallbacks;
import com.talvinix.vvsdk.presenter.LoginPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;

/**
 * 账号登录中弹窗
 */

public class LoginProcessPopup extends PopupWindow implements View.OnClickListener, ShareCallbacks.ShareResultCallback {

    private TextView descText;
    private Button switchAccountButton;
    /**
     * Bound to the main looper so dismissTask always runs on the UI thread, whichever thread
     * posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Still false when initView runs, so the switch button starts hidden until showWithSwitch
     * turns it on.
     */
    private boolean showSwitchAccount = false;
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            LoginProcessPopup.this.dismiss();
        }
    };
    private LoginCallback callback;

    private ShareCallbacks.ShareInfoCallback presenter;

    public LoginProcessPopup() {
        presenter = new LoginPresenter(this);
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(ActivityTracker.getApplication()).inflate(ResourceUtil.getLayoutId("ml_win_login_process"), null);
        descText = (TextView) view.findViewById(ResourceUtil.getIdResource("tv_loginDesc"));
        switchAccountButton = (Button) view.findViewById(ResourceUtil.getIdResource("btn_switchAccount"));
        switchAccountButton.setOnClickListener(this);
        switchAccountButton.setVisibility(showSwitchAccount ? View.VISIBLE : View.GONE);
        setContentView(view);
    }

    /**
     * Shows the popup and starts the login; the result comes back through onSuccess or onFailure.
     * With an empty account and a unionId other than "trusteeship", the text keeps its previous
     * value.
     */
    public void showLoading(LoginParams account, LoginCallback loginedCallback) {
        callback = loginedCallback;
        if (!TextUtils.isEmpty(account.getAccount())) {
            descText.setText(account.getAccount() + "," + ResourceUtil.getString3("ml_login_ing"));
        } else if ("trusteeship".equals(account.getUnionId())) {
            descText.setText("\u767b\u5f55\u6258\u7ba1\u7684\u8d26\u53f7\u4e2d...");
        }
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        presenter.login2(account);
    }

    public void showWithSwitch(LoginParams loginInfo) {
        showSwitchAccount = true;
        switchAccountButton.setVisibility(View.VISIBLE);
        showProgress(loginInfo);
    }

    /**
     * Only shows the popup; unlike showLoading, it starts no login.
     */
    public void showProgress(LoginParams loginInfo) {
        if (!TextUtils.isEmpty(loginInfo.getAccount())) {
            descText.setText(loginInfo.getAccount() + "," + ResourceUtil.getString3("ml_login_ing"));
        } else if ("trusteeship".equals(loginInfo.getUnionId())) {
            descText.setText("\u767b\u5f55\u6258\u7ba1\u7684\u8d26\u53f7\u4e2d...");
        }
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }


    /**
     * Closes itself after 2500 ms. A null listener leaves any earlier dismiss listener in place.
     */
    public void showOnly(PopupWindow.OnDismissListener dismissListener) {
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
        descText.setText(AccountManager.getCurrentAccount().getAccountName() + "," + ResourceUtil.getString3("ml_login_ing"));
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        dismissDelayed(2500);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void dismissDelayed(long delay) {
        handler.postDelayed(dismissTask, delay);
    }

    /**
     * The switch button is the only view with this listener, so any click means switching account.
     * The current account is cleared before the login screen opens.
     */
    @Override
    public void onClick(View view) {
        // 切换到其他账号登录
        AppConfig.setSuspended(true);
        AccountManager.setCurrentAccount((AccountInfo) null);
        goToLogin();
    }

    private void goToLogin() {
        // Removes a pending auto-dismiss so it cannot fire after the login screen has opened.
        handler.removeCallbacks(dismissTask);
        dismiss();
        AtyLoginRegister.start(ActivityTracker.getGameActivity());
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailure(int code, String errorText) {
        ToastUtil.showLong(errorText);
        // In switch mode a failure leads to the login screen; otherwise the popup just closes. In
        // both cases the callback is notified afterwards.
        if (showSwitchAccount) {
            goToLogin();
        } else {
            dismiss();
        }

        if (callback != null) {
            callback.onFailure(code, errorText);
        }
    }

    public interface LoginCallback {
        void onSuccess();

        void onFailure(int errorCode, String errorText);
    }
}
