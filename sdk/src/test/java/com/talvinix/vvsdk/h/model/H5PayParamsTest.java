package com.talvinix.vvsdk.h.model;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.session.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class H5PayParamsTest {

    @After
    public void tearDown() {
        AccountManager.setCurrentAccount(null);
    }

    /**
     * 游戏订单的H5收银台参数: 订单字段、支付模式、平台币名称, orderExtends 为
     * money,productId,roleId,sdkVersion,userId 排序拼接加密钥的MD5
     */
    @Test
    public void buildsSignedCashierQuery() {
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        CommonParams.setAppId("1001");
        CommonParams.setSecretKey("testkey");
        CommonParams.setPlatformId("1");
        AccountInfo account = new AccountInfo();
        account.setUserId("42");
        account.setToken("tk");
        AccountManager.setCurrentAccount(account);

        PayInfo payInfo = new PayInfo();
        payInfo.setOrderID("cp-1");
        payInfo.setPrice(600);
        payInfo.setProductId("p1");
        payInfo.setProductName("60元宝");
        payInfo.setServerId("s1");
        payInfo.setServerName("一区");
        payInfo.setRoleId("r1");
        payInfo.setRoleName("勇者");
        H5PayParams params = new H5PayParams();
        params.setPayInfo(payInfo);
        params.setPayMode(1);
        params.setChannel("平台币");

        Uri uri = Uri.parse("http://h5.test/pay?" + params.buildQuery());
        assertEquals("cp-1", uri.getQueryParameter("cpOrderId"));
        assertEquals("600", uri.getQueryParameter("money"));
        assertEquals("一区", uri.getQueryParameter("zoneName"));
        assertEquals("勇者", uri.getQueryParameter("roleName"));
        assertEquals("1", uri.getQueryParameter("payMode"));
        assertEquals("平台币", uri.getQueryParameter("platformCoinName"));
        assertEquals("tk", uri.getQueryParameter("token"));
        // md5("money=600&productId=p1&roleId=r1&sdkVersion=3.5.2&userId=42" + "testkey")
        assertEquals("db9116f2fc6b34ca9fb5b030afd24359", uri.getQueryParameter("orderExtends"));
    }
}
