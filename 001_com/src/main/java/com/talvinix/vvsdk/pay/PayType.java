package com.talvinix.vvsdk.pay;

/**
 * 支付方式
 */
public enum PayType {
    // 微信支付
    TYPE_WEIFUTONG_WEIXIN,
    // swiftpass 微信小程序支付
    TYPE_SWIFTPASS_XCX,
    // Bramelio 微信小程序支付
    TYPE_BRAMELIO_XCX,
    // h5 微信支付
    TYPE_WEIXIN_H5,
    // 爱贝支付
    TYPE_AIBEI,
    // 支付宝支付
    TYPE_ZFB,
    // 手工汇款
    TYPE_HANDWORK_REMITTANCE,
    // 黑豆支付
    TYPE_BLACK_BEAN
}
