package com.talvinix.vvsdk.presenter;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.callback.ThirdPartyCallbacks;
import com.talvinix.vvsdk.h.model.ReportInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.ThreadUtils;

/**
 * 修改密码: 成功后更新保存的账号密码
 */
public class ModifyPasswordPresenterImpl implements ThirdPartyCallbacks.ThirdPartyInfoCallback {

    private ThirdPartyCallbacks.ThirdPartyMessageCallback callback = null;

    public ModifyPasswordPresenterImpl(ThirdPartyCallbacks.ThirdPartyMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void modifyPassword(final ReportInfo info) {
        ApiService.getInstance().updatePassword(info, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String body) {
                AccountManager.getCurrentAccount().setPassword(info.getImei());
                AccountManager.getCurrentAccount().setPasswordHidden(false);
                AccountManager.saveAccountsAsync();
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onModifySuccess("修改密码成功");
                        }
                    });
            }

            @Override
            public void onError(final ApiError error) {
                if (callback != null)
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onModifyFailure(error.getErrorMessage());
                        }
                    });
            }
        });
    }
}
