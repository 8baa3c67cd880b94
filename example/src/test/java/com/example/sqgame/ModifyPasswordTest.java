package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.string;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B11 修改密码（用户中心 FrgModifyPassword）：后台先核对原密码，再保存新密码；之后新密码能登录，原密码不能 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest extends LoggedInGame {

    @Test
    public void changePasswordThenLoginWithIt() {
        account("player04", "13800000004");
        startAndLogin("player04");

        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        click(view(center, "lyt_avatar"));
        click(view(center, "llyt_modifyPassword"));
        type(view(center, "edit_password"), PASSWORD);
        click(view(center, "btn_confirm"));
        waitFor("old password checked, step 2", () -> view(center, "edit_new_password").isShown());
        type(view(center, "edit_new_password"), "newpass88");
        type(view(center, "edit_new_password_again"), "newpass88");
        click(view(center, "btn_confirm"));
        toast(string(center, "ml_modify_success"));
        GameHarness.close(center);

        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        game.events.clear();
        GameHarness.idle(600); // 玩家过一会儿才再点登录（ClickGuard 500 ms 内的登录被忽略）
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        type(view(screen, "edit_account"), "player04");
        type(view(screen, "edit_password"), PASSWORD);
        ((android.widget.CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_enterGame"));
        waitFor("old password refused", () -> event(game, 5) != null);
        assertEquals("密码不正确", event(game, 5)[1]);

        type(view(screen, "edit_password"), "newpass88");
        click(view(screen, "btn_enterGame"));
        waitFor("login with the new password", () -> event(game, 4) != null);
        assertNotNull(backend.account("player04").get("token"));
    }
}
