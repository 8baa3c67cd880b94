package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** B16 普通更新：SDKInit 的应答有新版本（forceUpdate 2）→ UpdateDialog；玩家点“进入游戏”→ 对话框关闭，初始化完成（事件 1）。 */
@RunWith(RobolectricTestRunner.class)
public class OptionalUpdateTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void optionalUpdateCanBeSkipped() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", ForcedUpdateTest.update("2"));
        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);

        Dialog dialog = GameHarness.dialogWith("btn_update");
        assertEquals(View.VISIBLE, view(dialog, "btn_enterGame").getVisibility());
        assertEquals("发现新版本，请更新", GameHarness.text(view(dialog, "tv_updateTipLv1")));
        assertEquals("建议在WiFi环境下更新", GameHarness.text(view(dialog, "tv_updateTipLv2")));
        assertNull("init waits for the player's choice", event(game, 1));
        System.out.println("[test] UpdateDialog with 进入游戏; player taps it");
        click(view(dialog, "btn_enterGame"));
        waitFor("init event", () -> event(game, 1) != null);
        assertFalse(dialog.isShowing());
        System.out.println("[test] dialog closed, init finished");
    }
}
