package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.requests;
import static com.example.sqgame.GameHarness.toast;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B8 实名认证（用户中心的表单 FrgCertification）：先向后台读实名信息，未实名时填写提交，后台记下，页面改为显示认证信息 */
@RunWith(RobolectricTestRunner.class)
public class RealNameFormTest extends LoggedInGame {

    @Test
    public void certifyInUserCentre() {
        account("player02", "13800000002");
        startAndLogin("player02");

        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        click(view(center, "lyt_avatar"));
        click(view(center, "llyt_certification"));
        waitFor("GetUserInfo idCard", () -> !requests("Api/GetUserInfo.do").isEmpty()
                && requests("Api/GetUserInfo.do").get(requests("Api/GetUserInfo.do").size() - 1).containsKey("idCard"));
        waitFor("the input form", () -> view(center, "lyt_inputInfo").isShown());

        click(view(center, "btn_confirm"));
        toast("真实姓名不能为空!");
        type(view(center, "edit_name"), "李四");
        for (String wrong : new String[] {"110105194912310021", "990105194912310023", "110105194902300020"}) { // 校验码、地区码、出生日期
            type(view(center, "edit_certificationNumber"), wrong);
            click(view(center, "btn_confirm"));
            toast("身份证号码格式错误!");
        }
        assertTrue("nothing sent", requests("Api/RealNameAuth.do").isEmpty());

        type(view(center, "edit_certificationNumber"), "11010519491231002X");
        click(view(center, "btn_confirm"));
        waitFor("certified info shown", () -> view(center, "lyt_showInfo").isShown());
        assertEquals("李四", backend.account("player02").get("realName"));
        assertEquals("李四", ((TextView) view(center, "tv_name")).getText().toString());
        assertEquals("1************2X", ((TextView) view(center, "tv_certificationNumber")).getText().toString());
    }
}
