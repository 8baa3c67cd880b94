package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * B16 强制更新：SDKInit 的应答要求强制更新（forceUpdate 1、更高的 versionCode、downloadUrl）→ UpdateDialog 没有“进入游戏”，
 * 返回键关不掉，初始化不结束（没有初始化事件，login 只提示未初始化）。
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void forcedUpdateBlocksInit() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", update("1"));
        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);

        Dialog dialog = GameHarness.dialogWith("btn_update");
        System.out.println("[test] UpdateDialog: 进入游戏 " + (view(dialog, "btn_enterGame").getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        assertEquals(View.GONE, view(dialog, "btn_enterGame").getVisibility());
        assertEquals("发现新版本，请更新", GameHarness.text(view(dialog, "tv_updateTipLv1")));
        dialog.onBackPressed();
        GameHarness.idle(3_000);
        assertTrue("the back key does not close it", dialog.isShowing());
        assertNull("init does not finish", event(game, 1));
        game.login();
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("[test] still showing after 3 s, no init event; login -> toast " + ShadowToast.getTextOfLatestToast());
        assertEquals("SDK还未初始化完成,请稍后再尝试登录!!!", ShadowToast.getTextOfLatestToast());
    }

    /** SDKInit 应答里的新版本：forceUpdate 1 强制、2 普通 */
    static Map<String, String> update(String mode) {
        Map<String, String> config = new HashMap<>();
        config.put("forceUpdate", mode);
        config.put("versionCode", "1.0.2");
        config.put("downloadUrl", "{base}files/sqgame-1.0.2.apk");
        return config;
    }
}
