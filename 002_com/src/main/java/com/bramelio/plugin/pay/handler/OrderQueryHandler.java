/*
 * Queries an order's status. It builds a query message for the order number, RSA-encrypts it with
 * the shared public key, sends it through requestWithRetry, checks the response signature and maps
 * the response to a PayResult. process is overridden completely, so the base flow and
 * extractOrderNo are not used here. Any throwable is printed, sent to CrashReporter and turned
 * into a timeout result.
 */
package com.bramelio.plugin.pay.handler;

import com.bramelio.plugin.core.CrashReporter;
import com.bramelio.plugin.core.RsaKeys;
import com.bramelio.plugin.core.ServerAddress;
import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.result.ReturnCode;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.message.MessageManager;
import com.bramelio.plugin.crypto.RsaEncryptor;
import com.bramelio.plugin.crypto.RsaVerifier;
import com.bramelio.plugin.service.pay.PayView;
import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;

public final class OrderQueryHandler extends BasePayHandler {

    public OrderQueryHandler(PayView payView) {
        super(payView);
    }

    @Override
    protected final String extractOrderNo(String... params) {
        return null;
    }

    @Override
    public final PayResult process(String... params) {
        try {
            // params needs at least one element; an empty array throws, which ends in a timeout
            // result.
            String orderNo = params[0];
            LogUtils.debug("调用了SK001接口");

            final String message = MessageManager.buildQueryMessage(orderNo);
            final String originMsg = RsaEncryptor.encrypt(RsaKeys.getPublicKey(), message.getBytes());
            LogUtils.debug("请求的原始报文 = " + originMsg);

            final String response = requestWithRetry(ServerAddress.getApiUrl(), originMsg);
            // A null or blank response, including the HTTPS failure text turned into null, is
            // reported as a timeout.
            if (StringUtils.isBlank(response)) {
                return buildTimeoutResult();
            }

            final HashMap responseMap = MessageManager.parseResponse(response);

            /** 验签 */
            final String plainText = MessageManager.buildSignContent(responseMap);
            LogUtils.debug("验签的报文 = " + plainText);
            // The same public key encrypts the request and checks the response signature. A failed
            // check returns PE011 with its own message.
            if (!RsaVerifier.verify(plainText, (String) responseMap.get("signature"), RsaKeys.getPublicKey())) {
                return buildErrorResultWithCode(ErrorCode.PE011.name(), ErrorCode.PE011.getErrorMsg());
            }

            LogUtils.debug("收到的报文 = " + response);
            final String responseCode = (String) responseMap.get("responseCode");
            if (!StringUtils.isEquals(ReturnCode.SUCCESS.getCode(), responseCode)) {
                return buildErrorResult(responseMap);
            }

            return buildSuccessResult(responseMap);
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
        // Only reached after a throwable is caught above.
        return buildTimeoutResult();
    }

}
