package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.requests;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyMLH5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * B8 实名认证（对话框 CertificationDialog）：未实名的账号充值时后台拒绝，SDK 显示提示窗（RechargeDisableTipPopup，
 * 不打开支付页、不发支付事件），提示窗上点"实名认证"，
 * 在对话框里填写提交，后台记下，之后充值可以打开支付页。
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameDialogTest extends LoggedInGame {

    @Test
    public void certifyInDialogWhenPayIsRefused() {
        account("player03", "13800000003");
        startAndLogin("player03");

        game.pay("CP1", 600);
        waitFor("the refusal tip", () -> popup() != null && popup().isShowing());
        assertEquals("根据国家相关规定，充值前请先完成实名认证",
                ((TextView) view(popup().getContentView(), "tv_tipContent")).getText().toString());
        assertEquals(View.VISIBLE, view(popup().getContentView(), "btn_certification").getVisibility());
        assertNull("no pay page", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNull("no pay event", GameHarness.event(game, 7));
        click(view(popup().getContentView(), "btn_certification"));
        Dialog dialog = dialogWith("edit_certificationNumber");
        assertFalse("the tip closed", popup().isShowing());

        click(view(dialog, "btn_confirm"));
        toast("真实姓名不能为空!");
        type(view(dialog, "edit_realName"), "王五");
        type(view(dialog, "edit_certificationNumber"), "11010519491231002");
        click(view(dialog, "btn_confirm"));
        toast("身份证号码格式错误!");
        assertTrue("nothing sent", requests("Api/RealNameAuth.do").isEmpty());

        type(view(dialog, "edit_certificationNumber"), "11010519491231002X");
        click(view(dialog, "btn_confirm"));
        toast("认证成功");
        assertEquals("王五", backend.account("player03").get("realName"));
        assertFalse("dialog closed", dialog.isShowing());

        game.pay("CP2", 600);
        AtyMLH5 payPage = nextActivity(AtyMLH5.class);
        assertEquals("pay page type", 7, payPage.getIntent().getIntExtra("H5_TYPE", 0));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
