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
 * F2 心跳的应答：账号在游戏中被封禁后，心跳应答带 forceOffLine，SDK 显示下线提示（倒计时），玩家点确定即退出游戏（事件 15）。
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatOfflineTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void bannedAccountGetsOfflineTip() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "account", "account", "player04", "password", "abc123456", "phone", "13800000004",
                "realName", "李四", "idCard", "11010519491231002X");
        GameActivity game = HeartbeatSteps.loginAndAnswerChain("player04");

        backend.ban("player04");
        advanceTimers(Duration.ofSeconds(60));
        waitFor("beat", () -> backend.requests("Api/HeartBeat.do").size() == 1);
        View countDown = GameHarness.windowView("tv_countDownTime", v -> ((TextView) v).getText().length() > 0);
        System.out.println("[heartbeat] banned -> offline tip, countdown " + ((TextView) countDown).getText());
        GameHarness.click(countDown.getRootView().findViewById(
                countDown.getResources().getIdentifier("btn_confirm", "id", game.getPackageName())));
        waitFor("exit event", () -> event(game, 15) != null);
        assertEquals("退出成功", event(game, 15)[1]);
    }
}
