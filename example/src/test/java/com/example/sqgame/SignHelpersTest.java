package com.example.sqgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tormevex.sdk.open.SQPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import backend.BackendServer;

/**
 * A11 游戏接入时要填的签名值（微信支付的签名 MD5、Facebook 的 KeyHash、Google 登录的 SHA1）与启动 Activity：
 * SDK 从应用的签名证书与清单算出，与测试按 PackageManager 报告的证书自己算的相同。
 */
@RunWith(RobolectricTestRunner.class)
public class SignHelpersTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend(); // 游戏一启动就初始化 SDK：请求只去后台替身
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void signValuesComeFromTheAppsCertificateAndLauncherFromTheManifest() throws Exception {
        // 装在设备上的游戏 APK 带签名证书（keytool 生成的 game-signing-cert.pem）；Robolectric 的应用没有签名，按设备那样装上
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        try (InputStream pem = getClass().getResourceAsStream("/game-signing-cert.pem")) {
            byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(pkg).signatures = new Signature[]{new Signature(der)};
        }
        GameActivity game = GameHarness.startGame();
        byte[] cert = game.getPackageManager()
                .getPackageInfo(game.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();

        StringBuilder md5 = new StringBuilder();
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(cert)) {
            md5.append(String.format("%02x", b));
        }
        byte[] sha1Bytes = MessageDigest.getInstance("SHA-1").digest(cert);
        for (byte b : sha1Bytes) {
            sha1.append(sha1.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }

        SQPlatform sdk = SQPlatform.defaultSdk();
        System.out.println("[test] getWechatPaySign " + sdk.getWechatPaySign(game) + ", getFacebookAppSign "
                + sdk.getFacebookAppSign(game) + ", getGoogleLoginSign " + sdk.getGoogleLoginSign(game)
                + ", getMainActivity " + sdk.getMainActivity(game));
        assertEquals("WeChat pay sign", md5.toString(), sdk.getWechatPaySign(game));
        assertEquals("Facebook key hash", Base64.getEncoder().encodeToString(sha1Bytes), sdk.getFacebookAppSign(game));
        assertEquals("Google sign-in SHA1", sha1.toString(), sdk.getGoogleLoginSign(game));
        assertEquals("keytool -printcert's SHA1", "63:B9:44:93:A7:05:E5:79:F6:AE:AD:8E:E7:BA:4D:E0:03:8E:71:0D",
                sdk.getGoogleLoginSign(game));
        assertEquals("launcher activity", GameActivity.class.getName(), sdk.getMainActivity(game));
    }
}
