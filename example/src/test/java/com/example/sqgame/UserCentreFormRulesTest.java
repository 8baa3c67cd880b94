package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.requests;
import static com.example.sqgame.GameHarness.string;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 用户中心表单的输入规则（B11 修改密码、B12 修改昵称）：每条规则给出代码自己的提示，不合规的输入不发给后台；
 * 原密码错误时后台答 23，页面显示原密码错误的提示。
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreFormRulesTest extends LoggedInGame {

    private AtyUserCenter center;

    @Test
    public void passwordAndNicknameRules() {
        account("player06", "13800000006");
        startAndLogin("player06");
        game.showUserCenter();
        center = nextActivity(AtyUserCenter.class);
        click(view(center, "lyt_avatar"));

        click(view(center, "llyt_modifyPassword"));
        saysOn("btn_confirm", string(center, "ml_original_pwd_not_blank"));
        assertFalse(view(center, "tv_oldPwdErrorTip").isShown());
        type(view(center, "edit_password"), "wrong123");
        click(view(center, "btn_confirm"));
        waitFor("old password tip", () -> view(center, "tv_oldPwdErrorTip").isShown());
        assertEquals("23", requests("Api/VerifyOldPass.do").get(0).get("state"));
        assertFalse(((TextView) view(center, "tv_oldPwdErrorTip")).getText().toString().isEmpty());
        type(view(center, "edit_password"), PASSWORD);
        assertFalse("typing hides the tip", view(center, "tv_oldPwdErrorTip").isShown());
        click(view(center, "btn_confirm"));
        waitFor("step 2", () -> view(center, "edit_new_password").isShown());
        saysOn("btn_confirm", string(center, "ml_pwd_can_not_be_empty"));
        type(view(center, "edit_new_password"), "abc_123456");
        type(view(center, "edit_new_password_again"), "abc_123456");
        saysOn("btn_confirm", string(center, "ml_set_password_format_desc"));
        type(view(center, "edit_new_password"), "abc1234567");
        type(view(center, "edit_new_password_again"), "abc1234568");
        saysOn("btn_confirm", string(center, "ml_new_pwd_twice_difference"));
        assertTrue("no password sent", requests("Api/UpdatePwd.do").isEmpty());
        click(view(center, "lyt_backArea"));

        click(view(center, "llyt_nickName"));
        type(view(center, "edit_nickName"), "  ");
        saysOn("btn_save", "新昵称不能为空!");
        type(view(center, "edit_nickName"), "剑 客");
        saysOn("btn_save", "昵称不可使用空格");
        type(view(center, "edit_nickName"), "一二三四五六七八九十壹贰叁");
        saysOn("btn_save", "昵称字数不可超过12个");
        type(view(center, "edit_nickName"), "剑客\ud83d\ude00");
        saysOn("btn_save", "昵称不能包含emoji表情");
        assertTrue("no nickname sent", requests("Api/UpdateInfo.do").isEmpty());
        assertEquals("", backend.account("player06").get("nickName"));
    }

    /** 点按钮，SDK 提示该文字 */
    private void saysOn(String button, String message) {
        click(view(center, button));
        toast(message);
    }
}
