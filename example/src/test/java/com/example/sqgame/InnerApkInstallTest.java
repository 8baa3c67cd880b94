package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * F6 平台 App 的安装：礼包要在平台 App 里领，玩家在 SDK 的提示上点确定，InnerApkInstaller 用 DownloadManager 下载
 * 后台的平台 App 安装包（Api/DownloadGame.do），校验后经 FileProvider 交给安装器；装好后拉起平台 App 的礼包页。
 * 下载到的不是能解析的安装包（替身的占位 zip）时不交给安装器，删掉它，提示重新下载。两个方法各用一个 sandbox。
 */
@RunWith(RobolectricTestRunner.class)
public class InnerApkInstallTest {

    private static final String PLATFORM_APK = "target/platform-app.apk";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "player02", "abc123456", "13800138002");
        Map<String, String> gift = new HashMap<>();
        gift.put("packageid", "g1");
        gift.put("packagename", "平台App礼包");
        gift.put("appreceive", "1");
        gift.put("codes", "CODE1,CODE2");
        backend.seed("gift", gift);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void platformAppIsDownloadedInstalledAndOpened() throws Exception {
        Map<String, String> file = new HashMap<>();
        file.put("name", "platform-wasai003.apk");
        file.put("path", new File(PLATFORM_APK).getAbsolutePath());
        backend.seed("file", file);
        GameActivity game = claimGiftNeedingThePlatformApp();

        Intent install = GameHarness.nextIntent(Intent.ACTION_VIEW);
        System.out.println("[test] 安装 Intent " + install + " type " + install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(game.getPackageName(), uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            byte[] got = new byte[(int) new File(PLATFORM_APK).length()];
            assertEquals(got.length, in.read(got));
            assertTrue("the installer gets the package the stand-in served",
                    Arrays.equals(Files.readAllBytes(new File(PLATFORM_APK).toPath()), got));
        }

        // 系统装好平台 App：SDK 拉起它的礼包页
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tormevex.app.wasai")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("[test] 安装后拉起 " + opened);
        assertTrue(String.valueOf(opened), opened != null && String.valueOf(opened.getData()).contains("giftList"));
    }

    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "corrupt.package"})
    public void aDownloadThatIsNoPackageIsNotInstalled() throws Exception {
        claimGiftNeedingThePlatformApp();
        waitFor("corrupt package tip", () -> "安装包损坏,需要重新下载TvT...".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("[test] 下载的不是安装包：" + ShadowToast.getTextOfLatestToast());
        assertNull("no installer for a corrupt package", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse("the SDK deletes it", new File(Environment.getExternalStorageDirectory(), "vvsdk/platform-wasai003.apk").exists());
    }

    /** 登录，打开用户中心的礼包页，领取要在平台 App 里领的礼包，在 SDK 的提示上点确定 */
    private static GameActivity claimGiftNeedingThePlatformApp() {
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player02", "abc123456");
        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        waitFor("gift list", () -> center.findViewById(id("btn_getGift")) != null);
        click(view(center, "btn_getGift"));
        View tip = view(center, "tipv_giftDownload");
        System.out.println("[test] 礼包提示：" + ((TextView) view(tip, "tv_tipContent")).getText());
        assertEquals(View.VISIBLE, tip.getVisibility());
        click(view(tip, "btn_confirm_tipView"));
        return game;
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
