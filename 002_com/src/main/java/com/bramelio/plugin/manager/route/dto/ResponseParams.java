package com.bramelio.plugin.manager.route.dto;

/**
 * 回调给商户的支付结果
 */
public class ResponseParams {

    /** 交易状态码：00成功 01失败 02取消 03未知 */
    public String respCode;

    /** 错误码 */
    public String errorCode;

    /** 结果描述 */
    public String respMsg;

}
