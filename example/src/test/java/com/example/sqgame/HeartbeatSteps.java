package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.view;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;


/** 心跳测试共用的步骤：登录并答完登录后的流程、找提示 */
final class HeartbeatSteps {

    private HeartbeatSteps() {
    }

    /** 启动游戏、初始化、登录（密码 abc123456），答完登录后的提示（绑定手机：取消；悬浮窗权限：拒绝） */
    static GameActivity loginAndAnswerChain(String account) {
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, account, "abc123456");
        Dialog overlayTip = dialogWith("btn_confirm");
        click(view(overlayTip, "btn_cancel"));
        return game;
    }

    /** 显示中的、内容含该文字的提示 */
    static View tip(String text) {
        return GameHarness.windowView("tv_tipContent", v -> ((TextView) v).getText().toString().contains(text));
    }
}
