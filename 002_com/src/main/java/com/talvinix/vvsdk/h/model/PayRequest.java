package com.talvinix.vvsdk.h.model;

import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.pay.PayType;

/**
 * 平台内充值下单参数
 */
public class PayRequest {
    private PayInfo payInfo;
    private PayType payMethod; // 支付方式
    private int resultCode; // 0 为平台内充值

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public PayType getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(PayType payMethod) {
        this.payMethod = payMethod;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
