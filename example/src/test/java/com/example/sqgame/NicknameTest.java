package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B12 修改昵称（用户中心 FrgUpdateUserInfo）：后台记下新昵称，个人中心显示它 */
@RunWith(RobolectricTestRunner.class)
public class NicknameTest extends LoggedInGame {

    @Test
    public void changeNickname() {
        account("player05", "13800000005");
        startAndLogin("player05");

        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        click(view(center, "lyt_avatar"));
        click(view(center, "llyt_nickName"));
        type(view(center, "edit_nickName"), "剑客无名");
        click(view(center, "btn_save"));
        toast("修改成功!");
        assertEquals("剑客无名", backend.account("player05").get("nickName"));
        waitFor("back in the personal centre", () -> view(center, "tv_nickName").isShown());
        assertEquals("剑客无名", ((TextView) view(center, "tv_nickName")).getText().toString());
    }
}
