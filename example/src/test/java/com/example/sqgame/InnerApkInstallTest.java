package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * F6 平台 App 的安装：礼包要在平台 App 里领，玩家在 SDK 的提示上点确定，InnerApkInstaller 用 DownloadManager 下载
 * 后台的平台 App 安装包（Api/DownloadGame.do），校验后经 FileProvider 交给安装器；装好后拉起平台 App 的礼包页。
 */
@RunWith(RobolectricTestRunner.class)
public class InnerApkInstallTest {

    private static final String PLATFORM_APK = "target/platform-app.apk";

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void platformAppIsDownloadedInstalledAndOpened() throws Exception {
        backend = GameHarness.startBackend();
        Map<String, String> account = new HashMap<>();
        account.put("account", "player02");
        account.put("password", "abc123456");
        account.put("phone", "13800138002");
        backend.seed("account", account);
        Map<String, String> gift = new HashMap<>();
        gift.put("packageid", "g1");
        gift.put("packagename", "平台App礼包");
        gift.put("appreceive", "1");
        gift.put("codes", "CODE1,CODE2");
        backend.seed("gift", gift);
        Map<String, String> file = new HashMap<>();
        file.put("name", "platform-wasai003.apk");
        file.put("path", new File(PLATFORM_APK).getAbsolutePath());
        backend.seed("file", file);

        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);
        waitFor("init event", () -> event(game, 1) != null);
        game.login();
        AtyLoginRegister loginScreen = nextActivity(AtyLoginRegister.class);
        type(view(loginScreen, "edit_account"), "player02");
        type(view(loginScreen, "edit_password"), "abc123456");
        ((CheckBox) view(loginScreen, "cbox_protocol")).setChecked(true);
        click(view(loginScreen, "btn_enterGame"));
        waitFor("login event", () -> event(game, 4) != null);

        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        waitFor("gift list", () -> center.findViewById(id("btn_getGift")) != null);
        click(view(center, "btn_getGift"));
        View tip = view(center, "tipv_giftDownload");
        System.out.println("[test] 礼包提示：" + ((TextView) tip.findViewById(id("tv_tipContent"))).getText());
        assertEquals(View.VISIBLE, tip.getVisibility());
        click(tip.findViewById(id("btn_confirm_tipView")));

        Intent install = installer();
        System.out.println("[test] 安装 Intent " + install + " type " + install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(game.getPackageName(), uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] got = new byte[(int) new File(PLATFORM_APK).length()];
            assertEquals(got.length, in.read(got));
            assertTrue("the installer gets the package the stand-in served",
                    java.util.Arrays.equals(Files.readAllBytes(new File(PLATFORM_APK).toPath()), got));
        }

        // 系统装好平台 App：SDK 拉起它的礼包页
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tormevex.app.wasai"));
        RuntimeEnvironment.getApplication().sendBroadcast(added);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("[test] 安装后拉起 " + opened);
        assertTrue(String.valueOf(opened), opened != null && String.valueOf(opened.getData()).contains("giftList"));
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** SDK 交给安装器的 Intent */
    private static Intent installer() {
        final Intent[] started = new Intent[1];
        waitFor("installer intent", 15_000, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
                started[0] = i;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
