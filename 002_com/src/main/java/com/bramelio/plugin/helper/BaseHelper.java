package com.bramelio.plugin.helper;

import android.os.Handler;
import android.os.Looper;

import com.bramelio.plugin.core.RsaKeys;
import com.bramelio.plugin.core.ServerAddress;
import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.result.HandleResult;
import com.bramelio.plugin.core.type.FunCode;
import com.bramelio.plugin.crypto.RsaEncryptor;
import com.bramelio.plugin.crypto.RsaVerifier;
import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.dialog.LoadingDialog;
import com.bramelio.plugin.manager.message.MessageManager;
import com.bramelio.plugin.pay.handler.BasePayHandler;
import com.bramelio.plugin.pay.handler.OrderQueryHandler;
import com.bramelio.plugin.presenter.callback.FuncodeListener;
import com.bramelio.plugin.service.pay.PayView;
import com.bramelio.plugin.service.pay.handler.api.PayHandler;

/**
 * 接口请求：在工作线程加密发送报文、验签应答，在主线程把结果交给dispatchResult
 */
public abstract class BaseHelper implements PayView {

    protected FuncodeListener responseListener;
    protected LoadingDialog loadingDialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BaseHelper(FuncodeListener presenter, LoadingDialog loading) {
        this.responseListener = presenter;
        this.loadingDialog = loading;
    }

    public abstract void dispatchResult(PayResult message);

    /** 查询交易结果（应答的tradeStatus：A001成功，A003/A004取消，其它未知） */
    public void queryTradeResult(String appId, String mhtOrderNo) {
        request(FunCode.QUERY_SK001_RESULT, new OrderQueryHandler(this), mhtOrderNo);
    }

    /** 发送明文报文 */
    protected void send(FunCode funcode, String message) {
        request(funcode, new MessageHandler(this), message);
    }

    private void request(final FunCode funcode, final PayHandler handler, final String param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PayResult result = handler.process(param);
                result.funcode = funcode;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResult(result);
                    }
                });
            }
        }).start();
    }

    @Override
    public void showProgress(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.setLoadingMessage(message);
                }
            }
        });
    }

    /** 加密发送一条报文，应答须通过验签 */
    static final class MessageHandler extends BasePayHandler {

        MessageHandler(PayView payView) {
            super(payView);
        }

        @Override
        protected String extractOrderNo(String... params) {
            String message = RsaEncryptor.encrypt(RsaKeys.getPublicKey(), params[0].getBytes());
            String response = requestWithRetry(ServerAddress.getApiUrl(), message);
            return response != null ? response : requestWithRetry(ServerAddress.getBackupUrl(), message);
        }

        @Override
        public PayResult process(String... params) {
            try {
                PayResult result = super.process(params);
                if (result.status == HandleResult.HANDLE_SUCCESS && !RsaVerifier.verify(
                        MessageManager.buildSignContent(result.mask), (String) result.mask.get("signature"), RsaKeys.getPublicKey())) {
                    return buildErrorResultWithCode(ErrorCode.PE011.name(), ErrorCode.PE011.getErrorMsg());
                }
                return result;
            } catch (RuntimeException e) {
                // 应答不是约定的报文（如缺少responseCode）
                return buildErrorResultWithCode(ErrorCode.PE011.name(), ErrorCode.PE011.getErrorMsg());
            }
        }
    }
}
