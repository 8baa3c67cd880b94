package com.talvinix.vvsdk.mvp.presenter;

import com.talvinix.vvsdk.api2.ApiSubscriber;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.callback.ErrorCallbacks;
import com.talvinix.vvsdk.h.model.ProfileInfo;
import com.tormevex.sdk.rx.android.schedulers.Schedulers;

import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 一键注册: 服务器生成账号, 注册成功即以新账号登录
 */
public class QuickRegisterPresenter {

    private ErrorCallbacks.ErrorMessageCallback callback = null;
    private Disposable subscription;

    public QuickRegisterPresenter(ErrorCallbacks.ErrorMessageCallback callback) {
        this.callback = callback;
    }

    public void register(final ProfileInfo info) {
        SdkApi.getInstance().fastRegister(info)
                .observeOn(Schedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        subscription = disposable;
                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        // 登录字段(同 SDKLogin.do)及生成的账号 userName
                        JSONObject json = new JSONObject(response);
                        RegisterPresenter.login(json.getString("userId"), json.getString("token"),
                                json.getString("userName"), info.getAvatar(), json.optString("phoneNumber"));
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
     * 关闭注册结果页: 取消未完成的请求
     */
    public void cancel() {
        if (subscription != null) {
            subscription.dispose();
        }
        callback = null;
    }
}
