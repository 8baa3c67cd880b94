package com.example.sqgame;

import static com.example.sqgame.GameHarness.advanceTimers;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.BackendServer;

/**
 * F2 心跳：登录后 60 秒第一次 Api/HeartBeat.do（当前用户），之后每 heartBeatInterval 分钟（SDKInit 的配置）一次；
 * 后台的应答驱动提示（此处：未实名的账号在线超过 guestMinutes，实名提示）；注销后停止。
 * java.util.Timer 按真实时间计时：测试用 advanceTimers 让时间“过去”。
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void beatsOnScheduleDrivesTipStopsOnLogout() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "config", "heartBeatInterval", "2", "guestMinutes", "0");   // 每 2 分钟；未实名账号立即提示
        GameHarness.seed(backend, "account", "account", "player03", "password", "abc123456", "phone", "13800000003");

        GameActivity game = HeartbeatSteps.loginAndAnswerChain("player03");
        String userId = backend.account("player03").get("userId");

        advanceTimers(Duration.ofSeconds(45));
        assertEquals("no beat in the first 45 s", 0, beats());
        advanceTimers(Duration.ofSeconds(15));
        waitFor("first beat", () -> beats() == 1);
        assertEquals(userId, backend.requests("Api/HeartBeat.do").get(0).get("userId"));
        View tip = HeartbeatSteps.tip("实名认证");
        System.out.println("[heartbeat] beat 1 userId=" + userId + " -> tip: " + ((TextView) tip).getText());

        advanceTimers(Duration.ofMinutes(1));
        assertEquals("the period is heartBeatInterval minutes", 1, beats());
        advanceTimers(Duration.ofMinutes(1));
        waitFor("second beat", () -> beats() == 2);
        System.out.println("[heartbeat] beat 2 two minutes later");

        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        advanceTimers(Duration.ofMinutes(2));
        advanceTimers(Duration.ofMinutes(2));
        System.out.println("[heartbeat] after logout: " + beats() + " beats");
        assertEquals("no beat after logout", 2, beats());
    }

    private int beats() {
        return backend.requests("Api/HeartBeat.do").size();
    }
}
