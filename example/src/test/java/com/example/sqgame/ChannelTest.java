package com.example.sqgame;

import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;

import backend.BackendServer;

/**
 * E 渠道：清单的 SQ_PLATFORM_FLAG 选出渠道配置（ChannelFactory），SDK 用它的平台 id 请求后台、用它的图标显示登录 logo 与悬浮球。
 * 这款游戏的清单写 4（pywan 渠道）。
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void flagPicksChannelConfigAndIcons() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "account", "account", "player01", "password", "abc123456");
        GameHarness.manifestMetaData().putString("SQ_PLATFORM_FLAG", "4");

        GameActivity game = GameHarness.startInitialized();
        Map<String, String> init = backend.requests("Api/SDKInit.do").get(0);
        assertEquals("init asks the first host of the channel config's list", "api2.portal-one.example", init.get("host"));
        assertEquals("init sends the channel's platform id", "pywanNew", init.get("platformId"));

        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        assertEquals("login logo", drawable("sqwl_pywan_login_logo"), createdFrom(view(screen, "iv_sdkLogo")));
        assertEquals("pywan shows no VV platform title", View.GONE, view(screen, "tv_GamePlatform").getVisibility());
        GameHarness.loginOn(game, screen, "player01", "abc123456");
        assertEquals("login sends the channel's platform id", "pywanNew", backend.requests("Api/SDKLogin.do").get(0).get("platformId"));
        GameHarness.click(view(dialogWith("btn_bind"), "btn_cancel"));
        Dialog overlayTip = dialogWith("btn_confirm");
        GameHarness.click(view(overlayTip, "btn_confirm"));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        GameHarness.leaveAndReturn();
        View flow = GameHarness.windowView("flow_image", v -> true);
        System.out.println("[channel] SDKInit to " + init.get("host") + " platformId=" + init.get("platformId")
                + "; login logo, float icon: the pywan channel's drawables");
        assertEquals("float icon", drawable("sqwl_pywan_ic_flow"), createdFrom(flow));
    }

    private static int drawable(String name) {
        Context app = RuntimeEnvironment.getApplication();
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    private static int createdFrom(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
