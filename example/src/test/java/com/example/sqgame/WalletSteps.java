package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.BackendServer;

/**
 * 充值业务测试共用的玩家步骤：已实名的账号登录，从游戏打开用户中心的充值（钱包），点充值进入平台币充值页，选支付方式、确认支付。
 */
final class WalletSteps {

    static final String ACCOUNT = "player01";
    private static final String PASSWORD = "abc123456";

    private WalletSteps() {
    }

    /** 后台替身：一个已实名的账号（后台在实名前不许充值），一个 6 元 60 平台币的充值包，以及给出的服务端设置 */
    static BackendServer backend(Map<String, String> config) throws Exception {
        BackendServer backend = GameHarness.startBackend();
        GameHarness.seed(backend, "account", "account", ACCOUNT, "password", PASSWORD, "realName", "张三", "idCard", "11010519491231002X");
        GameHarness.seed(backend, "beans", "id", "bean60", "price", "6", "blackBean", "60");
        if (config != null) {
            backend.seed("config", config);
        }
        return backend;
    }

    /** 启动游戏并登录，showUserCenter，点“充值”页签，在钱包点“充值”：返回显示平台币充值页的用户中心 */
    static AtyUserCenter openRecharge() {
        GameActivity game = GameHarness.startAndLogin(ACCOUNT, PASSWORD);
        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        click(view(center, "rbtn_recharge"));
        waitFor("wallet", () -> find(center, "tv_ml_balance") != null);
        click(view(center, "btn_recharge"));
        waitFor("recharge packages", () -> find(center, "grid_rechargeList") != null
                && ((GridView) find(center, "grid_rechargeList")).getChildCount() > 0);
        return center;
    }

    /** 点支付方式，在列表里选名为 name 的一项 */
    static void choosePayWay(Activity center, String name) {
        click(view(center, "tv_payway"));
        ListView list = (ListView) view(center, "lv_payWay");
        waitFor("pay ways", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.contentEquals(((TextView) child(item, "tv_way")).getText())) {
                list.performItemClick(item, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no pay way " + name);
    }

    /** 威富通支付页 UnifiedPay 以未支付结束：如系统所做把它的结果交给用户中心，充值页提示“未支付”，后台余额不变 */
    static void unpaidResultReachesRecharge(Activity center, Activity payPage, BackendServer backend) {
        waitFor("pay page closed", payPage::isFinishing);
        GameHarness.deliverResult(center, payPage);
        waitFor("result on the recharge page", () -> "未支付".equals(ShadowToast.getTextOfLatestToast()));
        step("支付页的结果 " + shadowOf(payPage).getResultIntent().getStringExtra("resultCode") + " 回到充值页，提示："
                + ShadowToast.getTextOfLatestToast() + "；后台余额 " + backend.account(ACCOUNT).get("blackBean"));
        assertEquals("0", backend.account(ACCOUNT).get("blackBean"));
    }

    static View find(Activity activity, String idName) {
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    private static View child(View parent, String idName) {
        return parent.findViewById(parent.getResources().getIdentifier(idName, "id", parent.getContext().getPackageName()));
    }

    static void step(String text) {
        System.out.println("[run] " + text);
    }
}
