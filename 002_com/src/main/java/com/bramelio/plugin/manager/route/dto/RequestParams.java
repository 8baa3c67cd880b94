package com.bramelio.plugin.manager.route.dto;

import java.io.Serializable;

/**
 * 商户下单参数（来自预签名串）
 */
public class RequestParams implements Serializable {

    /** 商户应用ID */
    public String appId;

    /** 商户订单号 */
    public String mhtOrderNo;

    /** 支付渠道类型 */
    public String payChannelType;

}
