package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.BackendServer;

/**
 * F6 下载与安装：后台在初始化应答里给出新版本，SDK 的更新对话框用 DownloadManager 下载后台提供的文件（进度、完成），
 * 再经 FileProvider 把它交给系统安装器（ACTION_VIEW，content:// 地址，authority 为游戏包名）。
 * 下载失败时对话框只给重试（第二个方法，用自己的 sandbox）。
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadInstallTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void updateDialogDownloadsTheNewVersionAndHandsItToTheInstaller() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", new HashMap<>(Map.of(
                "downloadUrl", "{base}files/sqgame-1.0.2.apk", "versionCode", "1.0.2", "forceUpdate", "2")));
        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);

        Dialog update = dialogWith("btn_update");
        System.out.println("[test] 更新对话框：" + ((TextView) view(update, "tv_updateTipLv1")).getText());
        click(view(update, "btn_update"));
        Intent install = GameHarness.nextIntent(Intent.ACTION_VIEW);
        String percent = ((TextView) view(update, "tv_processPercent")).getText().toString();
        System.out.println("[test] 下载 " + percent + "，" + ((TextView) view(update, "tv_updateTipLv1")).getText()
                + "；安装 Intent " + install + " type " + install.getType());
        assertEquals("100%", percent);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(game.getPackageName(), uri.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("stand-in download sqgame-1.0.2.apk\n", readme(uri));
    }

    /** 下载失败（后台没有该文件）：对话框提示失败，只给重试；强制更新仍不给进入游戏 */
    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "update.download.fails"})
    public void aFailedDownloadOffersRetry() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", new HashMap<>(Map.of(
                "downloadUrl", "{base}missing/sqgame-1.0.2.apk", "versionCode", "1.0.2", "forceUpdate", "1")));
        GameHarness.grantPermissions(GameHarness.startGame());
        Dialog update = dialogWith("btn_update");
        click(view(update, "btn_update"));
        GameHarness.waitFor("download failure", () -> "下载失败".contentEquals(((TextView) view(update, "tv_updateTipLv1")).getText()));
        System.out.println("[test] 下载失败：" + ((TextView) view(update, "tv_updateTipLv2")).getText() + "，按钮 "
                + ((TextView) view(update, "btn_update")).getText());
        assertEquals("点击重试", ((TextView) view(update, "btn_update")).getText().toString());
        assertEquals(android.view.View.GONE, view(update, "btn_enterGame").getVisibility());
    }

    /** 安装器经 FileProvider 读到的文件：后台替身提供的包，取其中的说明 */
    private static String readme(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
             ZipInputStream zip = new ZipInputStream(in)) {
            assertNotNull(uri.toString(), in);
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("README.txt")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    for (int n; (n = zip.read(buf)) > 0; ) out.write(buf, 0, n);
                    return out.toString("UTF-8");
                }
            }
        }
        return String.valueOf(Collections.emptyList());
    }
}
