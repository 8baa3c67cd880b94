package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.popup.ScreenshotTipPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import backend.BackendServer;

/**
 * B3 一键注册（后台开启 fastRegister）：只设密码 → 显示服务器生成的账号和密码 → 账号密码截图存进相册并弹出截图提示
 * → 以新账号登录（事件 4）。
 */
@RunWith(RobolectricTestRunner.class)
public class QuickRegisterTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", Collections.singletonMap("fastRegister", "1"));
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void quickRegister() {
        GameActivity game = GameHarness.startInitialized();
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        click(view(screen, "tv_oneKeyRegister"));
        type(view(screen, "edit_password"), "abc12345");
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_register"));
        waitFor("login event", () -> event(game, 4) != null || event(game, 5) != null);
        assertNotNull("login event", event(game, 4));

        String account = ((TextView) view(screen, "tv_resultAccount")).getText().toString();
        assertNotNull("the account shown is the one the server made", backend.account(account));
        assertEquals("abc12345", ((TextView) view(screen, "tv_resultPassword")).getText().toString());
        waitFor("screenshot tip", () ->
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ScreenshotTipPopup);
        assertEquals("注册成功，账号和密码已截图保存到相册", GameHarness.text(view(
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "tv_tipContent")));
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "mlw_user_info_" + account + "_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".png");
        assertTrue("screenshot " + shot, shot.length() > 0);
    }
}
