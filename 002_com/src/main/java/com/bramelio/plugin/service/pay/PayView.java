package com.bramelio.plugin.service.pay;

/**
 * 请求处理中的进度显示
 */
public interface PayView {

    void showProgress(String message);

}
