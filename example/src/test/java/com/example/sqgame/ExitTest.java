package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.requests;
import static com.example.sqgame.GameHarness.string;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A6 退出：SDK 的确认对话框；取消 → 事件 16，什么也不发；确定 → 角色退出（SyncData.do）、注销（SDKLogout.do）→ 事件 15 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends LoggedInGame {

    @Test
    public void exitCancelThenConfirm() {
        account("player10", "13800000010");
        startAndLogin("player10");
        game.enterGame(5, 300);
        waitFor("role entered", () -> requests("Api/SyncData.do").size() == 1);

        game.exitGame(5, 320);
        Dialog dialog = dialogWith("tv_tipContent");
        assertEquals(string(game, "ml_tip_exit_game"), ((TextView) view(dialog, "tv_tipContent")).getText().toString());
        click(view(dialog, "btn_cancel"));
        waitFor("exit cancelled", () -> event(game, 16) != null);
        assertFalse(dialog.isShowing());
        assertNull(event(game, 15));
        assertTrue("nothing sent", requests("Api/SDKLogout.do").isEmpty());
        assertEquals(1, requests("Api/SyncData.do").size());

        game.exitGame(5, 320);
        click(view(dialogWith("tv_tipContent"), "btn_confirm"));
        waitFor("exit event", () -> event(game, 15) != null);
        assertEquals("3", requests("Api/SyncData.do").get(1).get("actionType"));
        // exit2 以账号名作 userId：绑了手机的账号，其账号名是手机号
        assertEquals("13800000010", requests("Api/SDKLogout.do").get(0).get("userId"));
        assertEquals("{s1_r1001={gameCoin=320, online=0, roleLevel=5, roleName=剑客, zoneName=一区}}", backend.account("player10").get("roles"));
        assertNull("the stand-in dropped the session", backend.account("player10").get("token"));
    }
}
