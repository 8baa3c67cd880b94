package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.widget.CheckBox;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.popup.SimulatorDisabledPopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import backend.BackendServer;

/**
 * 登录前各界面的检查与服务器拒绝：手机注册（空号、号码格式、协议未勾选、密码规则、错误验证码）、
 * 一键注册（空密码、模拟器上注册被拒、当日注册数已满）、忘记密码（空输入、未绑定的手机号）。
 * 设备是夜神模拟器（有它的文件夹）；后台先允许模拟器注册，一键注册时再关掉。
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterChecksTest {

    private static final String PHONE = "13500135000";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", Collections.singletonMap("fastRegister", "1"));
        backend.seed("config", Collections.singletonMap("isSimulatorRegisterOpen", "true"));
        new File(Environment.getExternalStorageDirectory(), "Android/data/com.bignox.app.store.hd").mkdirs();
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void refusedInputs() {
        GameActivity game = GameHarness.startInitialized();
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);

        click(view(screen, "tv_phoneNumberRegister"));
        click(view(screen, "btn_sendVerifyCode"));
        toast("手机号不能为空");
        type(view(screen, "edit_account"), "12345");
        click(view(screen, "btn_sendVerifyCode"));
        toast("手机号格式不对!");
        type(view(screen, "edit_account"), PHONE);
        click(view(screen, "btn_sendVerifyCode"));
        toast("验证码发送中，请稍候");
        String code = backend.smsCode(PHONE, 1);
        type(view(screen, "edit_verifyCode"), code.equals("123456") ? "654321" : "123456");
        type(view(screen, "edit_password"), "abc12345");
        click(view(screen, "btn_register"));
        toast("请先阅读并同意用户协议和隐私协议");
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        type(view(screen, "edit_password"), "abc_1234");
        click(view(screen, "btn_register"));
        toast("请设置6-20位字母或数字的密码");
        type(view(screen, "edit_password"), "abc12345");
        click(view(screen, "btn_register"));
        toast("验证码不匹配!");
        assertNull("no account registered", backend.account(PHONE));
        click(view(screen, "lyt_backArea"));

        click(view(screen, "tv_oneKeyRegister"));
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_register"));
        toast("密码不能为空");
        backend.seed("config", Collections.singletonMap("isSimulatorRegisterOpen", "false"));
        type(view(screen, "edit_password"), "abc12345");
        click(view(screen, "btn_register"));
        waitFor("emulator popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(SimulatorDisabledPopupWindow.class, popup.getClass());
        assertEquals("模拟器不允许注册",
                ((TextView) popup.getContentView().findViewById(screen.getResources().getIdentifier("tv_content", "id", screen.getPackageName()))).getText().toString());
        backend.seed("config", Collections.singletonMap("isSimulatorRegisterOpen", "true"));
        backend.seed("config", Collections.singletonMap("registerLimitPerDevice", "0"));
        click(view(screen, "btn_register"));
        toast("今日注册数量已达上限，请明天再试！");
        click(view(screen, "lyt_backArea"));

        click(view(screen, "tv_forgetPassword"));
        click(view(screen, "btn_confirm"));
        toast("手机号、密码、验证码不能为空");
        type(view(screen, "edit_account"), PHONE);
        click(view(screen, "btn_sendVerifyCode"));
        toast("该手机号未绑定到任何账号");
        assertEquals("no account was logged in", 0, game.events.stream().filter(e -> (Integer) e[0] == 4).count());
    }
}
