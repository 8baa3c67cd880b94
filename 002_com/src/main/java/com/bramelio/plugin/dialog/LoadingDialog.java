package com.bramelio.plugin.dialog;

/**
 * 插件的加载框
 */
public interface LoadingDialog {

    void setLoadingMessage(String message);

    void showLoading();

    void dismissLoading();

}
