package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.callback.LogoutCallbacks;
import com.talvinix.vvsdk.h.model.OrderInfo;
import com.talvinix.vvsdk.util.ThreadUtils;

/**
 * 发送短信验证码(注册、找回密码、绑定/解绑手机)
 */
public class SendCodePresenter {

    private LogoutCallbacks.LogoutMessageCallback callback = null;

    public SendCodePresenter(LogoutCallbacks.LogoutMessageCallback callback) {
        this.callback = callback;
    }

    public void sendCode(OrderInfo orderInfo) {
        ApiService.getInstance().sendSms(orderInfo, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSendCodeStart();
                        }
                    });
            }

            @Override
            public void onError(final ApiError error) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSendCodeError(error.getErrorMessage());
                        }
                    });
            }
        });
    }
}
