package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * A1 初始化：清单的 app id/key → Api/SDKInit.do → 应用后台下发的配置 → 游戏收到事件 1（带 app id）。
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void initAppliesTheServersConfigAndTellsTheGame() {
        Map<String, String> config = new HashMap<>();
        config.put("fastRegister", "1");   // 后台打开一键注册、关闭手机注册
        config.put("phoneRegister", "0");
        backend.seed("config", config);

        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);
        waitFor("init event", () -> event(game, 1) != null || event(game, 2) != null);
        assertNull("init failed", event(game, 2));
        assertEquals("init event carries the app id", GameActivity.APP_ID, event(game, 1)[1]);

        game.login();
        AtyLoginRegister loginScreen = nextActivity(AtyLoginRegister.class);
        assertEquals("quick register shown as the server says", View.VISIBLE, view(loginScreen, "tv_oneKeyRegister").getVisibility());
        assertEquals("phone register hidden as the server says", View.GONE, view(loginScreen, "tv_phoneNumberRegister").getVisibility());
    }
}
