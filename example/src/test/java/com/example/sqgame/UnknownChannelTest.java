package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * E 渠道：清单里的 SQ_PLATFORM_FLAG 不是已知渠道时 ChannelFactory 给出 null，SDK 丢下游戏的调用（不初始化、不打开登录界面）。
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownChannelTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void unknownFlagDropsCalls() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.manifestMetaData().putString("SQ_PLATFORM_FLAG", "77");

        GameActivity game = GameHarness.startGame();
        game.login();
        GameHarness.idle(3000);
        System.out.println("[channel] flag 77: SDKInit requests " + backend.requests("Api/SDKInit.do").size()
                + ", events " + game.events.size() + ", started " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals("no init request", 0, backend.requests("Api/SDKInit.do").size());
        assertNull("no init event", event(game, 1));
        assertNull("no permission request", shadowOf(game).getLastRequestedPermission());
        assertNull("no login screen", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
