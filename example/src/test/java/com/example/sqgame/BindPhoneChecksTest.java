package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** 绑定手机对话框的检查与服务器拒绝：空输入、号码格式、号码已被别的账号占用、错误验证码；关闭对话框 */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneChecksTest {

    private static final String PHONE = "13400134000";
    private static final String TAKEN = "13300133000";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "player05", "abc123456", null);
        GameHarness.seedAccount(backend, "player06", "abc123456", TAKEN);
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void refusedInputs() {
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "player05", "abc123456");
        click(view(dialogWith("btn_bind"), "btn_bind"));
        Dialog bind = dialogWith("btn_sendVerifyCode");
        click(view(bind, "btn_confirm"));
        toast("手机号和验证码不能为空");
        type(view(bind, "edit_account"), "1234");
        click(view(bind, "btn_sendVerifyCode"));
        toast("手机号格式不对!");
        type(view(bind, "edit_account"), TAKEN);
        click(view(bind, "btn_sendVerifyCode"));
        toast("手机号码已被占用");
        type(view(bind, "edit_account"), PHONE);
        click(view(bind, "btn_sendVerifyCode"));
        toast("验证码发送中，请稍候");
        type(view(bind, "edit_verifyCode"), backend.smsCode(PHONE, 5).equals("123456") ? "654321" : "123456");
        click(view(bind, "btn_confirm"));
        toast("验证码不匹配!");
        assertNull("no phone recorded", backend.account("player05").get("phone"));
        click(view(bind, "iv_cancel"));
        waitFor("bind dialog closed", () -> !bind.isShowing());
    }
}
