package com.bramelio.plugin.manager.route.impl;

import com.bramelio.plugin.manager.route.dto.ResponseParams;

/**
 * 商户接收支付结果
 */
public interface ReceivePayResult {

    void onBramelioTransResult(ResponseParams response);

}
