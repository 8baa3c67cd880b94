package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.talvinix.vvsdk.service.RemoteService;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import backend.BackendServer;

/**
 * F7 拉起登录的分支：托管登录被后台拒绝（重试 / 普通登录）；游戏中收到拉起——同一账号不再打扰，
 * 其它托管账号时问“检测到托管账户!”，确定则注销后用托管账号登录。
 */
@RunWith(RobolectricTestRunner.class)
public class PullLoginRulesTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void refusedPullsRepeatPullsAndPullsForAnotherAccount() throws Exception {
        backend = GameHarness.startBackend();
        String owner = seed("owner01", "13800138000");
        String other = seed("other02", "13800138001");
        GameActivity game = GameHarness.startInitialized();

        // 拉起凭据无效：后台拒绝，SDK 提示失败；重试仍失败，选普通登录则打开登录界面
        pull(owner, "not-issued");
        game.login();
        Dialog failed = dialogWith("btn_confirm");
        click(view(failed, "btn_confirm"));
        waitFor("retry refused", () -> tipDialog("") != null && tipDialog("") != failed);
        click(view(tipDialog(""), "btn_cancel"));
        GameHarness.close(nextActivity(AtyLoginRegister.class));
        assertEquals("0", backend.account("owner01").get("logins"));
        assertNull("no login event", event(game, 4));

        // 托管登录、进入游戏
        pull(owner, backend.issueTrustee(owner));
        game.login();
        waitFor("trustee login", () -> event(game, 4) != null);
        game.enterGame(1, 0);
        waitFor("role entered", () -> String.valueOf(backend.account("owner01").get("roles")).contains("online=1"));

        // 同一账号再次拉起：游戏回到前台时不打扰
        pull(owner, backend.issueTrustee(owner));
        GameHarness.switchAwayAndBack();
        assertNull("no question for the account already playing", trusteeQuestion());

        // 其它托管账号拉起：问是否注销，确定后注销，login 用该托管账号登录
        pull(other, backend.issueTrustee(other));
        GameHarness.switchAwayAndBack();
        Dialog question = trusteeQuestion();
        System.out.println("[test] 游戏中被其它托管账号拉起：" + ((TextView) view(question, "tv_tipContent")).getText());
        click(view(question, "btn_confirm"));
        waitFor("logout event", () -> event(game, 13) != null);
        game.events.clear();
        game.login();
        waitFor("trustee login", () -> event(game, 4) != null);
        assertEquals("1", backend.account("other02").get("logins"));
    }

    private String seed(String name, String phone) {
        GameHarness.seedAccount(backend, name, "abc123456", phone);
        return backend.account(name).get("userId");
    }

    /** 平台 App 经 RemoteService 发来托管拉起参数 */
    private static void pull(String trusteeUserId, String recipientId) throws Exception {
        Bundle b = new Bundle();
        b.putInt("openType", 1);
        b.putString("recipientId", recipientId);
        b.putString("trusteeUserId", trusteeUserId);
        Message message = Message.obtain();
        message.setData(b);
        RemoteService service = Robolectric.buildService(RemoteService.class).create().get();
        new Messenger(service.onBind(new Intent())).send(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 显示中的“检测到托管账户!”对话框，没有时为 null */
    private static Dialog trusteeQuestion() {
        return tipDialog("托管账户");
    }

    /** 显示中的、提示文字含 text 的提示对话框（最后显示的），没有时为 null */
    private static Dialog tipDialog(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(d.getContext().getResources()
                    .getIdentifier("tv_tipContent", "id", d.getContext().getPackageName()));
            if (d.isShowing() && content != null && content.getText().toString().contains(text)) {
                found = d;
            }
        }
        return found;
    }
}
