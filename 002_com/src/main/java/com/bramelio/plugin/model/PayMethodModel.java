package com.bramelio.plugin.model;

import com.bramelio.plugin.core.result.CallResult;
import com.bramelio.plugin.core.result.ErrorCode;
import com.bramelio.plugin.core.type.FunCode;
import com.bramelio.plugin.data.model.result.PayResult;
import com.bramelio.plugin.dialog.LoadingDialog;
import com.bramelio.plugin.helper.BaseHelper;
import com.bramelio.plugin.manager.message.MessageManager;
import com.bramelio.plugin.presenter.PayMethodActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付方式页的接口：下单、获取支付凭证、预签名支付
 */
public class PayMethodModel extends BaseHelper {

    public PayMethodModel(PayMethodActivity activity, LoadingDialog loading) {
        super(activity, loading);
    }

    /** 下单，应答带nowPayOrderNo与orderSysReserveSign */
    public void sendOrderInit(String preSignStr) {
        send(FunCode.ORDER_INIT, "funcode=" + FunCode.ORDER_INIT.getFuncode() + "&" + preSignStr);
    }

    /** 获取支付凭证，应答带payVoucher */
    public void sendVoucherGet(String appId, String nowPayOrderNo, String orderSysReserveSign, String payChannelType) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("appId", appId);
        fields.put("nowPayOrderNo", nowPayOrderNo);
        fields.put("orderSysReserveSign", orderSysReserveSign);
        fields.put("payChannelType", payChannelType);
        send(FunCode.VOUCHER_GET, MessageManager.buildMessage(FunCode.VOUCHER_GET, fields));
    }

    /** 预签名支付（支付宝、微信wap、银联、QQ钱包），应答带tn、appId、mhtOrderNo、respOutputType */
    public void sendPreSignPay(String preSignStr) {
        send(FunCode.SK001, "funcode=" + FunCode.SK001.getFuncode() + "&" + preSignStr);
    }

    @Override
    public void dispatchResult(PayResult message) {
        if (responseListener != null) {
            responseListener.onResult(message);
        }
    }

    /**
     * 支付宝结果转为商户结果：9000成功，6001取消，8000/6004处理中（未知），其它失败
     */
    public static Map parseAlipayResult(Map alipayResult) {
        String status = alipayResult == null ? null : (String) alipayResult.get("resultStatus");
        String memo = alipayResult == null ? null : (String) alipayResult.get("memo");
        HashMap<String, String> result = new HashMap<>();
        if ("9000".equals(status)) {
            result.put("respCode", CallResult.CALL_MHT_SUCCESS.getCode());
        } else if ("6001".equals(status)) {
            result.put("respCode", CallResult.CALL_MHT_CANCEL.getCode());
        } else if ("8000".equals(status) || "6004".equals(status)) {
            result.put("respCode", CallResult.CALL_MHT_UNKNOWN.getCode());
        } else {
            result.put("respCode", CallResult.CALL_MHT_FAIL.getCode());
            result.put("errorCode", ErrorCode.PE004.name());
        }
        result.put("respMsg", memo);
        return result;
    }
}
