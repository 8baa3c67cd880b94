package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * F6 强制更新：初始化应答要求强制更新时，更新对话框没有“进入游戏”，下载失败后只能重试；初始化不完成，游戏不能登录。
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void aForcedUpdateThatFailsToDownloadKeepsTheGameClosed() throws Exception {
        backend = GameHarness.startBackend();
        Map<String, String> config = new HashMap<>();
        config.put("downloadUrl", "{base}missing/sqgame-1.0.2.apk");
        config.put("versionCode", "1.0.2");
        config.put("forceUpdate", "1");
        backend.seed("config", config);
        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);

        Dialog update = dialogWith("btn_update");
        assertEquals("no way into the game", View.GONE, view(update, "btn_enterGame").getVisibility());
        click(view(update, "btn_update"));
        waitFor("download failure", () -> "下载失败".contentEquals(((TextView) view(update, "tv_updateTipLv1")).getText()));
        System.out.println("[test] 强制更新下载失败：" + ((TextView) view(update, "tv_updateTipLv1")).getText() + "，按钮 "
                + ((TextView) view(update, "btn_update")).getText());
        assertEquals("点击重试", ((TextView) view(update, "btn_update")).getText().toString());
        assertEquals(View.GONE, view(update, "btn_enterGame").getVisibility());
        assertNull("init does not finish", event(game, 1));

        game.login();
        waitFor("the SDK's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("[test] 游戏调 login：" + ShadowToast.getTextOfLatestToast());
        assertEquals("SDK还未初始化完成,请稍后再尝试登录!!!", ShadowToast.getTextOfLatestToast());
        assertNull("no login screen", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
