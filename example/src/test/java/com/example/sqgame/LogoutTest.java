package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.requests;
import static com.example.sqgame.GameHarness.string;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A5 注销：SDK 通知后台（Api/SDKLogout.do）、游戏收到事件 13、悬浮按钮消失；未登录时注销只提示 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends LoggedInGame {

    @Test
    public void logout() {
        account("player09", "13800000009");
        startAndLogin("player09");
        waitFor("floating button", () -> floatingButton() != null);

        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        assertEquals(backend.account("player09").get("userId"), requests("Api/SDKLogout.do").get(0).get("userId"));
        assertNull("the stand-in dropped the session", backend.account("player09").get("token"));
        waitFor("floating button gone", () -> floatingButton() == null);

        game.events.clear();
        game.logout();
        toast(string(game, "ml_please_login"));
        assertNull(event(game, 13));
        assertEquals(1, requests("Api/SDKLogout.do").size());
    }

    /** 窗口管理器里的悬浮按钮（FloatView 的 flow_image），没有时为 null */
    private static View floatingButton() {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier("flow_image", "id", app.getPackageName());
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }
}
