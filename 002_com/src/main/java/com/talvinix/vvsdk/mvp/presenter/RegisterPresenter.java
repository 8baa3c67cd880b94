package com.talvinix.vvsdk.mvp.presenter;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback.ResultCallbacks;
import com.talvinix.vvsdk.h.model.AddressInfo;
import com.talvinix.vvsdk.model.BannerInfo;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.presenter.LoginPresenter;
import com.talvinix.vvsdk.session.AccountManager;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;

import io.reactivex.functions.Consumer;

/**
 * 手机号注册: 注册成功即以新账号登录
 */
public class RegisterPresenter {

    private ResultCallbacks.ResultMessageCallback callback = null;

    public RegisterPresenter(ResultCallbacks.ResultMessageCallback callback) {
        this.callback = callback;
    }

    public void register(final AddressInfo info) {
        SdkApi.getInstance().register(info)
                .observeOn(Schedulers.mainThread())
                .doOnNext(new Consumer<BannerInfo>() {
                    @Override
                    public void accept(BannerInfo result) {
                        // userId、token、绑定的手机号(见 ResponseParser.parseLoginResult)
                        login(result.getTitle(), result.getSubtitle(), info.getProvince(), info.getCity(), result.getIconUrl());
                        if (callback != null) {
                            callback.onRegisterSuccess("注册成功");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ApiError error = new ApiError(throwable);
                        if (callback != null) {
                            callback.onRegisterError(error.getStateCode2(), error.getErrorMessage());
                        }
                    }
                })
                .subscribe(new ApiSubscriber());
    }

    /**
     * 保存注册的账号为当前账号, 并执行登录成功后的流程(回调游戏登录成功等)
     */
    static void login(String userId, String token, String account, String password, String phone) {
        AccountInfo info = new AccountInfo();
        info.setUserId(userId);
        info.setToken(token);
        info.setAccount(account);
        info.setPassword(password);
        info.setPhone(phone);
        AccountManager.setCurrentAccount(info);
        new LoginPresenter(null).runStartupChecks();
    }
}
