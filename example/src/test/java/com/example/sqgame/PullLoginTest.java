package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.GameHarness.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.talvinix.vvsdk.service.RemoteService;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;

/**
 * F7 拉起登录：平台 App 带着托管参数拉起游戏（启动 Intent 的 extras）、经 RemoteService 发消息、或写下加密的拉起文件，
 * 游戏调 login 时 SDK 用托管账号登录（SDKLogin.do user_from=trusteeship）；超过 15 分钟的拉起文件不用。
 */
@RunWith(RobolectricTestRunner.class)
public class PullLoginTest {

    private BackendServer backend;
    private String userId;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void platformAppPullsTheGameIntoATrusteeLogin() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "owner01", "abc123456", "13800138000");
        userId = backend.account("owner01").get("userId");

        // 1. 平台 App 拉起游戏，启动 Intent 带着 openType=1、recipientId、trusteeUserId
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
        launch.putExtras(trustee(backend.issueTrustee(userId)));
        GameActivity game = GameHarness.startGame(launch);
        GameHarness.grantPermissions(game);
        waitFor("init event", () -> event(game, 1) != null);
        loginAsTrustee(game, "启动参数", 1);

        // 2. 游戏在运行，平台 App 绑定 RemoteService 发来拉起参数
        logout(game);
        assertTrue("the platform app may bind it", RuntimeEnvironment.getApplication().getPackageManager()
                .getServiceInfo(new ComponentName(RuntimeEnvironment.getApplication(), RemoteService.class), 0).exported);
        RemoteService service = Robolectric.buildService(RemoteService.class).create().get();
        Message message = Message.obtain();
        message.setData(trustee(backend.issueTrustee(userId)));
        new Messenger(service.onBind(new Intent())).send(message);
        shadowOf(Looper.getMainLooper()).idle();
        loginAsTrustee(game, "RemoteService 消息", 2);

        // 3. 平台 App 留下加密的拉起文件
        logout(game);
        File file = pullFile(backend.issueTrustee(userId));
        loginAsTrustee(game, "拉起文件", 3);
        assertFalse("the SDK deletes the pull file it read", file.exists());

        // 4. 超过 15 分钟的拉起文件不用：SDK 打开它的登录界面
        logout(game);
        file = pullFile(backend.issueTrustee(userId));
        assertTrue(file.setLastModified(System.currentTimeMillis() - 16 * 60 * 1000L));
        game.login();
        nextActivity(AtyLoginRegister.class);
        System.out.println("[test] 16 分钟前的拉起文件 -> 登录界面，文件已删：" + !file.exists());
        assertEquals("no trustee login from a stale file", "3", backend.account("owner01").get("logins"));
        assertFalse(file.exists());
    }

    /** 游戏调 login，SDK 用托管账号登录，游戏收到托管登录成功 */
    private void loginAsTrustee(GameActivity game, String source, int logins) {
        game.events.clear();
        game.login();
        waitFor("login event", () -> event(game, 4) != null || event(game, 5) != null);
        System.out.println("[test] " + source + "拉起 -> event 4 " + Arrays.toString(event(game, 4)));
        assertEquals("trustee login", Boolean.TRUE, event(game, 4)[1]);
        assertEquals(String.valueOf(logins), backend.account("owner01").get("logins"));
    }

    private static void logout(GameActivity game) {
        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        GameHarness.idle(600); // 玩家过一会儿才再点登录（ClickGuard 500 ms 内的登录被忽略）
    }

    private Bundle trustee(String recipientId) {
        Bundle b = new Bundle();
        b.putInt("openType", 1);
        b.putString("recipientId", recipientId);
        b.putString("trusteeUserId", userId);
        return b;
    }

    /** 平台 App 写的拉起文件：sdcard/Android/data/平台包名/files/平台包名/游戏包名.info，DES 加密的 JSON（十六进制） */
    private File pullFile(String recipientId) throws Exception {
        String platform = "com.tormevex.app.wasai";
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + platform + "/files/" + platform);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, RuntimeEnvironment.getApplication().getPackageName() + ".info");
        String json = "{\"openType\":1,\"recipientId\":\"" + recipientId + "\",\"trusteeUserId\":\"" + userId + "\"}";
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY".substring(0, 8).getBytes(StandardCharsets.UTF_8), "DES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : des.doFinal(json.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        Files.write(file.toPath(), hex.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
