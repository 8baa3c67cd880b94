/*
 * Builds a new payment handler for a PayType on each call; TYPE_WEIFUTONG_WEIXIN and
 * TYPE_SWIFTPASS_XCX both get SwiftpayPayment.
 */
package com.talvinix.vvsdk.pay;

public class PayChannelFactory {

    public static PayCallback create(PayType type) {
        PayCallback handler = null;
        switch (type) {
            case TYPE_AIBEI:
                handler = new AibeiPayHandler();
                break;
            case TYPE_WEIXIN_H5:
                handler = new PayWeiXinH5();
                break;
            case TYPE_ZFB:
                handler = new AlipayPayment();
                break;
            case TYPE_BLACK_BEAN:
                handler = new BlackBeanPayHandler();
                break;
            case TYPE_WEIFUTONG_WEIXIN:
            case TYPE_SWIFTPASS_XCX:
                handler = new SwiftpayPayment();
                break;
            case TYPE_BRAMELIO_XCX:
                handler = new BramelioPayHandler();
                break;
            // TYPE_HANDWORK_REMITTANCE lands here and returns null, so callers must check the
            // result; a null type makes the switch throw NullPointerException.
            default:
                break;
        }
        return handler;
    }
}
