package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.BackendServer;

/**
 * A3/B16 充值被后台停用（未实名的账号）：pay → Api/RechargeFront.do 不许充值 → RechargeDisableTipPopup 显示后台的话
 * 和“去实名认证”，点它打开实名认证对话框；没有支付页。
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeDisabledTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void uncertifiedAccountGetsTheRechargeDisabledTip() throws Exception {
        backend = GameHarness.startBackend();
        Map<String, String> account = PayPageTest.payer("payer03");
        account.remove("idCard");
        backend.seed("account", account);
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "payer03", "abc123456");

        game.pay("CP3001", 600);
        View tip = GameHarness.windowView("btn_certification", v -> true).getRootView();
        String text = ((TextView) view(tip, "tv_tipContent")).getText().toString();
        System.out.println("[test] RechargeDisableTipPopup: " + text);
        assertEquals("根据国家相关规定，充值前请先完成实名认证", text);
        assertEquals(View.VISIBLE, view(tip, "btn_certification").getVisibility());
        assertNull("no pay page", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull("no pay event", event(game, 7));

        click(view(tip, "btn_certification"));
        GameHarness.dialogWith("edit_certificationNumber");
        System.out.println("[test] the tip closed and the certification dialog opened");
        assertNull(GameHarness.shownWindowView("btn_certification", v -> true));
    }
}
