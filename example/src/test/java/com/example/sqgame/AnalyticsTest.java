package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * F5 点击与页面统计：玩家点登录、悬浮球和它的菜单，SDK 把标签（sdklog/sdkLogData.do）和页面（sdklog/sdkPageData.do）
 * 发到初始化应答给的日志主机（apilogUrl，这里是 log.sqgame.test，经代理到达替身）；没有日志地址时不发。
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void clickLabelsAndPagesGoToTheLogHost() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "player04", "abc123456", "13800138005");
        GameHarness.seed(backend, "config", "apilogUrl", "http://log.sqgame.test/");   // 日志主机（经代理到达替身）
        GameHarness.seed(backend, "config", "menu", "[{\"menuType\":1,\"menuName\":\"我的\",\"iconUrl\":\"{base}img/tab1.png\"},"
                + "{\"menuType\":8,\"menuName\":\"礼包\",\"iconUrl\":\"{base}img/tab8.png\"}]");
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player04", "abc123456");
        String userId = backend.account("player04").get("userId");
        assertEquals("login click, before login", "{cid=1, deviceType=1, host=log.sqgame.test, label=1-1, sdkVersion=3.5.2}", log("sdkLogData", "label=1-1"));

        View flow = GameHarness.windowView("flow_image", v -> true).getRootView();
        click(GameHarness.view(flow, "flow_image"));
        assertEquals("{cid=3, deviceType=1, host=log.sqgame.test, label=3-1, sdkVersion=3.5.2, userId=" + userId + "}", log("sdkLogData", "label=3-1"));
        GridView menu = (GridView) GameHarness.view(flow, "lv_right");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("我的".equals(text(menu.getChildAt(i)))) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        nextActivity(AtyUserCenter.class);
        assertEquals("{cid=3, deviceType=1, host=log.sqgame.test, label=3-4, sdkVersion=3.5.2, userId=" + userId + "}", log("sdkLogData", "label=3-4"));
        assertEquals("{deviceType=1, gameId=sqgame01, groupType=3, host=log.sqgame.test, platformId=VVSdk, sdkVersion=3.5.2, type=1, userId=" + userId + "}",
                log("sdkPageData", "groupType=3"));
        for (String r : backend.reports()) {
            System.out.println("[test] " + r);
        }

        // 初始化应答没有日志地址：不发统计
        GameHarness.seed(backend, "config", "apilogUrl", "");
        int sent = logs();
        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        GameActivity again = GameHarness.startGame();
        waitFor("init event", () -> event(again, 1) != null);
        game.events.clear();
        GameHarness.login(again, "player04", "abc123456");
        GameHarness.idle(1000);
        assertEquals("no log host, no analytics", sent, logs());
    }

    /** 后台替身收到的那条统计（sdkLogData / sdkPageData），去掉每台设备、每次都不同的 deviceId、appLogTime */
    private String log(String kind, String key) {
        String[] found = new String[1];
        waitFor(kind + " " + key, () -> {
            for (String r : backend.reports()) {
                if (r.startsWith("sdklog/" + kind + ".do ") && r.contains(key)) {
                    found[0] = r;
                }
            }
            return found[0] != null;
        });
        assertTrue(found[0], !kind.equals("sdkPageData") || found[0].matches(".*appLogTime=\\d{13},.*"));
        return found[0].substring(found[0].indexOf('{')).replaceAll("(deviceId|appLogTime)=[^,}]*, ", "");
    }

    private int logs() {
        int n = 0;
        for (String r : backend.reports()) {
            if (r.startsWith("sdklog/")) {
                n++;
            }
        }
        return n;
    }

    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
