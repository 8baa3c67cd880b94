package com.bramelio.plugin.service.pay.handler.api;

import com.bramelio.plugin.data.model.result.PayResult;

/**
 * 发送一个接口请求并得到处理结果（在工作线程调用）
 */
public interface PayHandler {

    PayResult process(String... params);

}
