package com.example.sqgame;

import static com.example.sqgame.GameHarness.advanceTimers;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import backend.BackendServer;

/**
 * F2 心跳的应答：未成年人当天的游戏时长用完（minorMinutes），应答 antiAddictionType 2，SDK 显示防沉迷提示，
 * 5 秒倒计时后结束游戏（事件 15，结束进程）。
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatForcedExitTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void minorOutOfTimeIsForcedToExit() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "config", "minorMinutes", "0");
        GameHarness.seed(backend, "account", "account", "player05", "password", "abc123456", "phone", "13800000005",
                "realName", "王小明", "idCard", "110105201401010028");   // 2014 年生
        GameActivity game = HeartbeatSteps.loginAndAnswerChain("player05");

        advanceTimers(Duration.ofSeconds(60));
        View tip = HeartbeatSteps.tip("防沉迷");
        System.out.println("[heartbeat] minor out of time -> " + ((TextView) tip).getText());
        waitFor("exit event after the countdown", () -> event(game, 15) != null);
        System.out.println("[heartbeat] event 15 " + event(game, 15)[1] + ", process killed " + ShadowProcess.wasKilled(Process.myPid()));
        assertTrue("process killed", ShadowProcess.wasKilled(Process.myPid()));
    }
}
