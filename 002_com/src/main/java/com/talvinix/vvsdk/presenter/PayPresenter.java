/*
 * Runs a payment in two stages. onStart asks the server for an order. dispatchPay then picks a pay
 * channel for the requested PayType and hands it the field from the order JSON that this channel
 * needs. The channel reports progress back through onState and receives Activity results through
 * onResult. Both are forwarded to the optional ActivityStateCallback and, when constructed with
 * showFailure true, to SdkEvents. activity and payRequest are filled only by onStart, so
 * dispatchPay only works after an order request.
 */
package com.talvinix.vvsdk.presenter;

import android.app.Activity;
import android.content.Intent;

import com.talvinix.vvsdk.callback.ActivityCallbacks;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.api3.ApiService;
import com.talvinix.vvsdk.api3.ResponseParser;
import com.talvinix.vvsdk.callback2.JsonCallback;
import com.talvinix.vvsdk.h.model.PayRequest;
import com.talvinix.vvsdk.h.model.TextValues;
import com.talvinix.vvsdk.model.RawResponse;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.pay.PayCallback;
import com.talvinix.vvsdk.pay.PayChannelFactory;
import com.talvinix.vvsdk.pay.PayType;
import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.privatra.pay.bean.RequestMsg;

import org.json.JSONException;

public class PayPresenter implements ActivityCallbacks.ActivityResultCallback {

    private Activity activity;
    private PayRequest payRequest;
    /**
     * Optional UI listener. Every use is null-checked and posted through ThreadUtils.postToMain,
     * so a null listener just skips the UI updates.
     */
    private ActivityCallbacks.ActivityStateCallback listener = null;

    /**
     * Set only by the showFailure constructor argument. When true, every state from the pay
     * channel is also published through SdkEvents.publishPayResult.
     */
    private boolean reportFailure = false;
    /**
     * Replaced by a new channel from PayChannelFactory on every dispatchPay. A value given to the
     * constructor is used only if onResult arrives before any dispatch.
     */
    private PayCallback payChannel;

    public PayPresenter(ActivityCallbacks.ActivityStateCallback listener) {
        this.listener = listener;
    }

    public PayPresenter(ActivityCallbacks.ActivityStateCallback listener, boolean showFailure) {
        this.listener = listener;
        this.reportFailure = showFailure;
    }

    public PayPresenter(ActivityCallbacks.ActivityStateCallback listener, PayCallback payChannel, boolean showFailure) {
        this.listener = listener;
        this.reportFailure = showFailure;
        this.payChannel = payChannel;
    }


    @Override
    public void onStart(final Activity activity, final PayRequest request) {
        this.activity = activity;
        this.payRequest = request;
        Logger.info("支付方式: " + request.getPayMethod().toString());
        ApiService.getInstance().payOrder(request, new JsonCallback<RawResponse>() {
            @Override
            protected RawResponse parse(String json) throws JSONException {
                return ResponseParser.parsePayOrder(json);
            }

            @Override
            protected void handleResult(final RawResponse response) {
                // On a successful order the listener's onDismiss is posted first. Payment then
                // starts, and the role report follows.
                if (listener != null) ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDismiss();
                    }
                });
                dispatchPay(response);
                uploadRoleInfo(request, response);
            }

            @Override
            protected void handleError(final ApiError e) {
                if (listener != null) ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(e.getErrorMessage());
                    }
                });
            }
        });

    }

    /**
     * 上传角色信息
     *
     * @param request  通过SDK方法调用的原始参数
     * @param response 服务器返回的订单结果
     */
    private void uploadRoleInfo(final PayRequest request, final RawResponse response) {
        try {
            if (request.getResultCode() != 1) return;
            final PayInfo payInfo = request.getPayInfo();
            final boolean hasRole = TextValues.isNotEmpty(payInfo.getRoleId()) || TextValues.isNotEmpty(payInfo.getRoleName());
            if (!hasRole) return;
            // The report runs on a separate thread, so payment dispatch is not held up. Any
            // failure there is only printed.
            new Thread() {
                @Override
                public void run() {
                    try {
                        TextValues params = new TextValues();
                        params.setCode(payInfo.getOrderID());
                        params.setNote(response.getUrl());
                        params.setName(payInfo.getRoleId());
                        params.setTitle(payInfo.getRoleName());
                        ApiService.getInstance().reportPayRoleException(params);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    /**
     * The response must be a RawResponse, since it is cast below. Pay types with no case in the
     * switch create a channel but start no payment.
     */
    public <T> void dispatchPay(T response) {
        // Without a prior onStart there is no activity or order request, so the user is told to
        // request the server order first and nothing is paid.
        if (activity == null || payRequest == null) {
            ToastUtil.showLong("请先请求获取服务器订单");
            return;
        }
        PayType payMethod = payRequest.getPayMethod();
        payChannel = PayChannelFactory.create(payMethod);
        Logger.info("pay: " + payChannel.toString());
        Logger.info("支付方式: " + payMethod.toString());
        RawResponse payResult = (RawResponse) response;
        switch (payMethod) {
            case TYPE_BRAMELIO_XCX:
            case TYPE_AIBEI:
                try {
                    // For these types the channel gets the order JSON's payInfo string. If it is
                    // missing, the exception is printed and no payment or toast follows.
                    String payInfo = payResult.getJson().getString("payInfo");
                    payChannel.pay(activity, this, payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ZFB:
                try {
                    // Alipay-style orders need orderString. If it is missing, a short toast
                    // reports an order-parameter error instead of paying.
                    String orderString = payResult.getJson().getString("orderString");
                    payChannel.pay(activity, this, orderString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("订单参数错误!");
                }
                break;
            case TYPE_BLACK_BEAN:
                // This channel needs nothing from the order JSON and is started with null.
                payChannel.pay(activity, this, null);
                break;
            case TYPE_WEIXIN_H5:
                try {
                    String payInfo = payResult.getJson().getString("payInfo");
                    payChannel.pay(activity, this, payInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_WEIFUTONG_WEIXIN:
            case TYPE_SWIFTPASS_XCX:
                try {
                    RequestMsg msg = new RequestMsg();
                    // tokenId and tradeType are required, and a missing one aborts with a toast.
                    // appId and miniProgramId are read with optString, so their absence does not
                    // stop the payment.
                    msg.setTokenId(payResult.getJson().getString("tokenId"));
                    msg.setTradeType(payResult.getJson().getString("tradeType"));
                    msg.setAppId(payResult.getJson().optString("appId"));
                    msg.setMiniProgramId(payResult.getJson().optString("miniProgramId"));
                    payChannel.pay(activity, this, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("订单参数错误!");
                }
                break;
        }
    }

    @Override
    public void onAttach(ActivityCallbacks.ActivityStateCallback listener) {
        // Drops the current listener, so later progress, dismiss and message posts are skipped.
        // The argument is not stored.
        this.listener = null;
    }


    @Override
    public void onState(final int state) {
        // Each state reported by the pay channel is forwarded to the listener's onProgress, and to
        // SdkEvents when reportFailure is set.
        if (listener != null) ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(state);
            }
        });
        if (reportFailure) {
            SdkEvents.publishPayResult(state);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The log reads payChannel's class inside a try, so a null channel only prints the
        // exception. The null check below then skips forwarding.
        try {
            Logger.info("onActivityResult pay: " + payChannel.getClass().getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (payChannel != null) payChannel.handleActivityResult(requestCode, resultCode, data);
    }

}
