package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.CheckBox;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * F6 安装包校验：后台给的平台 App 下载不是能解析的安装包（替身的占位 zip）时，InnerApkInstaller 不把它交给安装器，
 * 删掉它并提示重新下载。
 */
@RunWith(RobolectricTestRunner.class)
public class CorruptPackageTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void aPackageThatIsNoApkIsNotInstalled() throws Exception {
        backend = GameHarness.startBackend();
        Map<String, String> account = new HashMap<>();
        account.put("account", "player02");
        account.put("password", "abc123456");
        account.put("phone", "13800138002");
        backend.seed("account", account);
        Map<String, String> gift = new HashMap<>();
        gift.put("packageid", "g1");
        gift.put("packagename", "平台App礼包");
        gift.put("appreceive", "1");
        gift.put("codes", "CODE1,CODE2");
        backend.seed("gift", gift);

        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);
        waitFor("init event", () -> event(game, 1) != null);
        game.login();
        AtyLoginRegister loginScreen = nextActivity(AtyLoginRegister.class);
        type(view(loginScreen, "edit_account"), "player02");
        type(view(loginScreen, "edit_password"), "abc123456");
        ((CheckBox) view(loginScreen, "cbox_protocol")).setChecked(true);
        click(view(loginScreen, "btn_enterGame"));
        waitFor("login event", () -> event(game, 4) != null);

        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        waitFor("gift list", () -> center.findViewById(id("btn_getGift")) != null);
        click(view(center, "btn_getGift"));
        click(view(center, "tipv_giftDownload").findViewById(id("btn_confirm_tipView")));

        // 后台给的不是能安装的包：SDK 不交给安装器，删掉它，提示重新下载
        waitFor("corrupt package tip", () -> "安装包损坏,需要重新下载TvT...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull("no installer for a corrupt package", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("[test] 下载的不是安装包：" + ShadowToast.getTextOfLatestToast());

        File kept = new File(Environment.getExternalStorageDirectory(), "vvsdk/platform-wasai003.apk");
        assertFalse("the SDK deletes the corrupt package", kept.exists());
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
