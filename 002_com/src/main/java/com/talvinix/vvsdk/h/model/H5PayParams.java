package com.talvinix.vvsdk.h.model;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.util.Md5Util;
import com.talvinix.vvsdk.util.UrlUtil;

import java.util.TreeMap;

/**
 * H5收银台参数，拼接在 ServiceUrls.buildPayUrl() 之后
 */
public class H5PayParams {
    private PayInfo payInfo;
    // 1 游戏订单支付 0 平台币充值
    private int payMode;
    // 平台币名称
    private String channel;

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 订单参数+公共参数，带 orderExtends 签名（同 AppConfig.buildPaymentUrl），URL编码
     */
    public String buildQuery() {
        TreeMap<String, String> params = new TreeMap<>();
        CommonParams.fillCommonParams(params);
        params.put("gameId", CommonParams.getAppId());
        if (AccountManager.hasCurrentAccount()) {
            params.put("userId", AccountManager.getCurrentAccount().getUserId());
            params.put("token", AccountManager.getCurrentAccount().getToken());
        }
        if (payInfo != null) {
            params.put("cpOrderId", payInfo.getOrderID());
            params.put("money", String.valueOf(payInfo.getPrice()));
            params.put("productId", payInfo.getProductId());
            params.put("productName", payInfo.getProductName());
            params.put("productDesc", payInfo.getProductDesc());
            params.put("zoneId", payInfo.getServerId());
            params.put("zoneName", payInfo.getServerName());
            params.put("roleId", payInfo.getRoleId());
            params.put("roleName", payInfo.getRoleName());
            params.put("extension", payInfo.getExtension());
            params.put("notifyUrl", payInfo.getPayNotifyUrl());
        }
        params.put("payMode", String.valueOf(payMode));
        params.put("platformCoinName", channel);
        String signStr = ApiClient.joinParams(params, "sdkVersion", "userId", "money", "roleId", "productId");
        params.put("orderExtends", Md5Util.md5Hex(signStr + CommonParams.getSecretKey()));
        return UrlUtil.buildEncodedQuery(params, "utf-8");
    }
}
