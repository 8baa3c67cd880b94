package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyPopupH5;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * B7 协议更新：后台的用户协议版本比本机保存的新（或本机还没有）时，login 先打开协议弹窗 AtyPopupH5
 * （RegistraDialog 页）；玩家关掉它后 SDK 记下版本，登录照常继续。版本相同时不再弹出。
 * 两次启动，按名称顺序运行：第二次用新的 sandbox（新进程），设备存储是第一次留下的。
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProtocolUpdateTest {

    private static final String STORAGE = "protocol-update";

    private BackendServer backend;

    /** 后台替身，用户协议版本 version（隐私协议版本 1），版本变了要求重新同意 */
    private void startBackend(int version) throws Exception {
        backend = GameHarness.startBackend();
        Map<String, String> config = new HashMap<>();
        config.put("userProtocolVersion", String.valueOf(version));
        config.put("userPrivateVersion", "1");
        config.put("userProtocolUpdate", "1");
        backend.seed("config", config);
        GameHarness.seedAccount(backend, "player01", "abc123456", null);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void start1_theFirstLoginShowsTheProtocol() throws Exception {
        startBackend(1);
        GameActivity game = GameHarness.startInitialized();
        game.login();
        closeProtocol(1, "", true);
        nextActivity(AtyLoginRegister.class);
        GameHarness.keepStorage(STORAGE);
    }

    @Test
    @Config(instrumentedPackages = {"com.bramelio.plugin.core", "next.start.two"})
    public void start2_aNewerProtocolIsShownAgainThenLoginGoesOn() throws Exception {
        startBackend(2);
        GameHarness.restoreStorage(STORAGE);
        GameActivity game = GameHarness.startInitialized();
        game.login();
        closeProtocol(2, "1", false);
        GameHarness.loginOn(game, nextActivity(AtyLoginRegister.class), "player01", "abc123456");

        click(view(dialogWith("btn_bind"), "btn_cancel"));
        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        GameHarness.idle(600); // 玩家过一会儿才再点登录（ClickGuard 500 ms 内的登录被忽略）
        game.login(); // 已同意当前版本：直接到登录界面
        nextActivity(AtyLoginRegister.class);
    }

    /** SDK 的协议弹窗打开 RegistraDialog 页（后台的版本、本机保存的版本）；玩家看完点返回关掉，或页面跳到 sqsdk://closeUserCenter */
    private void closeProtocol(int serverVersion, String savedVersion, boolean byPageLink) {
        AtyPopupH5 popup = nextActivity(AtyPopupH5.class);
        WebView page = (WebView) ((ViewGroup) view(popup, "lyt_wvParent")).getChildAt(0);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals(backend.url() + "RegistraDialog", url.getScheme() + "://" + url.getAuthority() + url.getPath());
        assertEquals(String.valueOf(serverVersion), url.getQueryParameter("userProtocolVersion"));
        assertEquals(savedVersion, url.getQueryParameter("localUserProtocolVersion"));
        if (byPageLink) {
            GameHarness.navigate(page, "sqsdk://closeUserCenter");
        } else {
            click(view(popup, "lyt_backArea"));
        }
        waitFor("protocol closed", popup::isDestroyed);
    }
}
