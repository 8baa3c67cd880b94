/*
 * Integer ids 1000 to 1014 for events inside the SDK screens: account list window, history account
 * selection and deletion, password reset, platform app download stages, and user centre wallet and
 * gift views. Starting at 1000 keeps them apart from SDKEventKey ids, since both are looked up in
 * the same int-keyed receiver maps.
 */
package com.talvinix.vvsdk.event;

public class SDKInnerEvent {
    public final static int onAccountListWindowDismiss = 1000; // 账号列表窗口关闭
    public final static int onHistoryAccountBtnClicked = 1001; // 历史账户按钮点击事件
    public final static int onAccountSelected = 1002; // 账号已选中
    public final static int onAccountDeleted = 1003;  // 账号已删除
    public final static int showAccountList = 1004; // 显示历史账号列表
    public final static int onHistoryAccountSelected = 1005; // 历史账号列表选中
    public final static int onResetPasswordSuccess = 1006; // 重设密码成功
    public final static int onDownloadPlatformAppSuccess = 1007;  //下载平台APP成功
    public final static int onPlatformApkDestroy = 1008; // 平台Apk销毁
    public final static int onDownloadPlatformAppFail = 1009; // 下载平台app失败
    public final static int onDownloadPlatformAppIng = 1010; // 平台app下载中
    public final static int onDownloadPlatformAppStart = 1011; // 开始下载平台app
    public final static int onShowWalletAtUserCenter = 1012; // 展示用户平台钱包
    public final static int onShowGiftAtUserCenter = 1013; // 展示用户礼包
    public final static int onGetGift = 1014; // 用户领取礼包

}
