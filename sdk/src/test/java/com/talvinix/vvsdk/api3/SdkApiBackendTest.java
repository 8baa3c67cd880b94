package com.talvinix.vvsdk.api3;

import static org.junit.Assert.assertEquals;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.h.model.LoginParams;
import com.talvinix.vvsdk.h.model.ProfileInfo;
import com.talvinix.vvsdk.model.ClientInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;

/**
 * SDK 自己的 api3 请求（公共参数 + MD5 签名，发往代码里的正式域名）经 JVM 代理设置到达本机的后台替身：
 * 一键注册出账号，再用账号和密码登录，拿到服务端为该账号发的新 token。
 */
@RunWith(RobolectricTestRunner.class)
public class SdkApiBackendTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer("1001", "testkey").start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ActivityTracker.init(RuntimeEnvironment.getApplication());
        CommonParams.setAppId("1001");
        CommonParams.setSecretKey("testkey");
        CommonParams.setPlatformId("1");
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void registersAndLogsInThroughSignedRequests() throws Exception {
        ProfileInfo profile = new ProfileInfo();
        profile.setAvatar("abc123");
        JSONObject registered = new JSONObject(SdkApi.getInstance().fastRegister(profile).blockingFirst());
        String account = registered.getString("userName");

        LoginParams login = new LoginParams();
        login.setUserFrom("mobile");
        login.setAccount(account);
        login.setPassword("abc123");
        ClientInfo session = ResponseParser.parseUserInfo(SdkApi.getInstance().login(login).blockingFirst());

        Map<String, String> stored = server.account(account);
        assertEquals(registered.getString("userId"), session.getAccountId());
        assertEquals(stored.get("token"), session.getSessionId());
        assertEquals("2", stored.get("logins"));
    }
}
