package com.bramelio.plugin.inner_plugin.wechatwp.activity;

import com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity;

/**
 * 微信wap支付：与QQ钱包wap支付同一流程（用支付凭证打开微信，返回后查询交易结果）
 */
public class WeChatNotifyActivity extends QQWapPayActivity {

}
