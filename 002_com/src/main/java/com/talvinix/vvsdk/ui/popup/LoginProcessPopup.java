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
import com.talvinix.vvsdk.data.AccountInfo;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.callback.ShareInfoCallback;
import com.talvinix.vvsdk.callback.ShareResultCallback;
import com.talvinix.vvsdk.presenter.LoginPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.util.ResourceUtil;
import com.talvinix.vvsdk.util.ToastUtil;

/**
 * Top-anchored banner shown during a login; the presenter reports the result back through
 * onSuccess and onFailure below.
 */
public class LoginProcessPopup extends PopupWindow implements View.OnClickListener, ShareResultCallback {
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView descText;
    private Button switchAccountButton;
    private Callback callback;
    private ShareInfoCallback presenter;
    private boolean showSwitchAccount = false;

    public LoginProcessPopup(){
        presenter = new LoginPresenter(this);
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View loginProcessView = LayoutInflater.from(ActivityTracker.getApplication()).inflate(
                ResourceUtil.getLayoutId("ml_win_login_process"), null);
        descText = (TextView) loginProcessView.findViewById(ResourceUtil.getIdResource("tv_loginDesc"));
        switchAccountButton = (Button) loginProcessView.findViewById(ResourceUtil.getIdResource("btn_switchAccount"));
        switchAccountButton.setOnClickListener(this);
        // showSwitchAccount is always false at this point, so the button starts hidden until
        // showWithSwitch reveals it.
        switchAccountButton.setVisibility(showSwitchAccount ? View.VISIBLE : View.GONE);
        setContentView(loginProcessView);
    }

    /**
     * Stores the callback before starting the login so the presenter's result reaches it. With an
     * empty account and a union id other than "trusteeship", descText keeps whatever it showed
     * before.
     */
    public void showLoading(LoginParams params, Callback callback) {
        this.callback = callback;
        if (!TextUtils.isEmpty(params.getAccount())) {
            descText.setText(params.getAccount() + "," + ResourceUtil.getString("ml_login_ing"));
        } else if ("trusteeship".equals(params.getUnionId())) {
            descText.setText("\u767b\u5f55\u6258\u7ba1\u7684\u8d26\u53f7\u4e2d...");
        }
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        presenter.login(params);
    }


    public void showWithSwitch(LoginParams loginParam) {
        showSwitchAccount = true;
        switchAccountButton.setVisibility(View.VISIBLE);
        showProgress(loginParam);
    }

    /**
     * Shows the banner without starting a login, unlike showLoading.
     */
    public void showProgress(LoginParams loginParam) {
        if (!TextUtils.isEmpty(loginParam.getAccount())) {
            descText.setText(loginParam.getAccount() + "," + ResourceUtil.getString("ml_login_ing"));
        } else if ("trusteeship".equals(loginParam.getUnionId())) {
            descText.setText("\u767b\u5f55\u6258\u7ba1\u7684\u8d26\u53f7\u4e2d...");
        }
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
    }

    public void showOnly(OnDismissListener listener) {
        if (listener != null) {
            setOnDismissListener(listener);
        }
        // Requires a current account; getCurrentAccount() is dereferenced directly.
        descText.setText(AccountManager.getCurrentAccount().getDisplayName() + "," + ResourceUtil.getString("ml_login_ing"));
        showAtLocation(ActivityTracker.getGameActivity().getWindow().getDecorView(), Gravity.TOP, 0, 0);
        // Closes itself after 2500 ms unless goToLogin cancels the pending task first.
        dismissDelayed(2500);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
    private void dismissDelayed(long delay) {
        handler.postDelayed(dismissTask, delay);
    }

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // Switching account suspends the config and clears the current account before the login
        // screen opens.
        AppConfig.setSuspended(true);
        AccountManager.setCurrentAccount((AccountInfo) null);
        goToLogin();
    }

    private void goToLogin() {
        // Drops a pending auto-dismiss from showOnly so it cannot fire after the popup is gone.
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
    public void onFailure(int code, String msg) {
        ToastUtil.showLong(msg);
        // With the switch button shown, a failure sends the user to the login screen; otherwise
        // the popup just closes. The callback is notified in both cases, after the toast.
        if (showSwitchAccount) {
            goToLogin();
        } else {
            dismiss();
        }

        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    public interface Callback {
        void onSuccess();

        void onFailure(int code, String msg);
    }
}
