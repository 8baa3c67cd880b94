package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.talvinix.vvsdk.ui.activity.AtyMLH5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import backend.BackendServer;

/**
 * B16 心跳应答里的弹窗：后台的站内广告（popupIcon/popup/data）→ InnerAdPopup，点横幅打开 H5（AtyMLH5 type 0）；
 * 账号被封（forceOffLine）→ OfflineTipPopup 显示封禁原因并倒计时，玩家不点时倒计时到 0，SDK 让游戏退出（事件 15）；
 * 玩家点确定则马上退出。
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatPopupsTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void heartbeatAnswerShowsInnerAdAndOfflineTip() throws Exception {
        backend = GameHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true);   // 玩家已允许游戏显示在其他应用上层（悬浮球）
        backend.seed("account", PayPageTest.payer("beater"));
        backend.seed("popup", GameHarness.form("popupIcon", "{base}img/inner.png", "popup", "1", "data", "{base}sdkactivity/activity.do"));
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "beater", "abc123456");
        backend.ban("beater");
        GameHarness.advanceTimers(Duration.ofSeconds(60));   // 第一次心跳在登录 60 秒后
        System.out.println("[test] logged in; the stand-in bans the account; 60 s later the first heartbeat");

        View banner = GameHarness.windowView("iv_ad", v -> true);
        View countDown = GameHarness.windowView("tv_countDownTime", v -> GameHarness.text(v).length() > 0);
        String reason = GameHarness.text(GameHarness.view(countDown.getRootView(), "tv_tipContent"));
        System.out.println("[test] InnerAdPopup and OfflineTipPopup shown, count-down " + GameHarness.text(countDown) + ", " + reason);
        assertEquals("账号被封禁，请联系相关人员！（1004)", reason);

        click(banner);
        AtyMLH5 page = nextActivity(AtyMLH5.class);
        System.out.println("[test] banner -> AtyMLH5 type " + page.getIntent().getIntExtra("H5_TYPE", -1) + " " + page.getIntent().getStringExtra("H5_URL"));
        assertEquals(0, page.getIntent().getIntExtra("H5_TYPE", -1));
        assertEquals(backend.url() + "sdkactivity/activity.do", page.getIntent().getStringExtra("H5_URL"));

        waitFor("the count-down ends in an exit", 20_000, () -> event(game, 15) != null);
        System.out.println("[test] count-down over: exit event");
        assertEquals("退出成功", event(game, 15)[1]);
    }

    /** 玩家在下线提示上点确定：不等倒计时（10 秒），游戏马上退出。新进程（新 sandbox） */
    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "confirm.offline.tip"})
    public void confirmOnTheOfflineTipExitsAtOnce() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "account", "account", "player04", "password", "abc123456", "phone", "13800000004",
                "realName", "李四", "idCard", "11010519491231002X");
        GameActivity game = HeartbeatSteps.loginAndAnswerChain("player04");
        backend.ban("player04");
        GameHarness.advanceTimers(Duration.ofSeconds(60));
        View countDown = GameHarness.windowView("tv_countDownTime", v -> GameHarness.text(v).length() > 0);
        System.out.println("[test] banned -> offline tip, count-down " + GameHarness.text(countDown) + "; player taps 确定");
        click(GameHarness.view(countDown.getRootView(), "btn_confirm"));
        waitFor("exit event", 2_000, () -> event(game, 15) != null);
        assertEquals("退出成功", event(game, 15)[1]);
    }
}
