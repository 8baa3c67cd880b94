/*
 * Maps a PayType to a new handler instance. Each call builds a fresh handler, so no handler state
 * carries over from one payment to the next.
 */
package com.talvinix.vvsdk.pay;

/**
 * 支付方式处理器生成工厂，根据类型生成对应的处理器
 */
public class PayChannelFactory {

    public static PayCallback create(PayType type) {
        PayCallback handler = null;
        // type must be non-null, since a switch on a null enum throws NullPointerException.
        switch (type) {
            case TYPE_BLACK_BEAN:
                handler = new BlackBeanPayHandler();
                break;
            case TYPE_ZFB:
                handler = new AlipayPayment();
                break;

            case TYPE_AIBEI:
                handler = new AibeiPayHandler();
                break;

            case TYPE_WEIXIN_H5:
                handler = new PayWeiXinH5();
                break;


            // Types without a case here return null, so callers must check the result before
            // calling pay.
            default:
                break;
        }
        return handler;
    }


}
