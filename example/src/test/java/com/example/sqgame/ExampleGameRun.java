package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

import backend.BackendServer;

/**
 * 示例游戏的一次运行（README "Run the example"）：游戏在 Robolectric 中启动，SDK 连后台替身，
 * 逐步打印 SDK 做了什么，并检查每一步的结果。
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    private static final String ACCOUNT = "player01";
    private static final String PASSWORD = "abc123456";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true); // 玩家已允许游戏显示在其他应用上层（悬浮球）：登录后不再弹权限提示
        // 已实名的成年人：后台在实名前不许充值
        GameHarness.seed(backend, "account", "account", ACCOUNT, "password", PASSWORD, "realName", "张三", "idCard", "11010519491231002X");
        step("后台替身 " + backend.url() + "（代理 127.0.0.1:" + backend.port() + "），已有账号 " + ACCOUNT + "（已实名）");
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void run() {
        step("1. 启动游戏：注册事件接收器，initSdk");
        GameActivity game = GameHarness.startGame();
        step("SDK 申请权限 " + Arrays.toString(GameHarness.grantPermissions(game)) + "，玩家允许");
        waitFor("init event", () -> event(game, 1) != null || event(game, 2) != null);
        assertEquals("init event carries the app id", GameActivity.APP_ID, event(game, 1)[1]);

        step("2. login：SDK 打开它的登录界面");
        game.login();
        AtyLoginRegister loginScreen = nextActivity(AtyLoginRegister.class);
        step("登录界面 " + loginScreen.getClass().getName() + "，输入账号密码、勾选协议、点登录");
        type(view(loginScreen, "edit_account"), ACCOUNT);
        type(view(loginScreen, "edit_password"), PASSWORD);
        tickAndLogin(game, loginScreen);
        Dialog bindTip = dialogWith("btn_bind");
        step("登录后 SDK 提示绑定手机（" + bindTip.getClass().getSimpleName() + "），点取消");
        click(view(bindTip, "btn_cancel"));

        step("3. pay（订单 600 分）：SDK 问后台能否充值，打开支付页");
        String orderId = "CP" + System.currentTimeMillis();
        game.pay(orderId, 600);
        AtyMLH5 payPage = nextActivity(AtyMLH5.class);
        assertEquals("pay page type", 7, payPage.getIntent().getIntExtra("H5_TYPE", 0));
        Uri payUrl = Uri.parse(loadedUrl(payPage));
        step("支付页（AtyMLH5 type 7）的 WebView 打开 " + payUrl.getScheme() + "://" + payUrl.getAuthority() + payUrl.getPath() + "，订单参数：");
        for (String name : payUrl.getQueryParameterNames()) {
            step("    " + name + " = " + payUrl.getQueryParameter(name));
        }
        assertEquals(backend.url() + "pay", payUrl.getScheme() + "://" + payUrl.getAuthority() + payUrl.getPath());
        assertEquals(orderId, payUrl.getQueryParameter("cpOrderId"));
        assertEquals("600", payUrl.getQueryParameter("money"));
        assertEquals("gem_60", payUrl.getQueryParameter("productId"));
        assertEquals("s1", payUrl.getQueryParameter("zoneId"));
        assertEquals("r1001", payUrl.getQueryParameter("roleId"));
        assertEquals(backend.account(ACCOUNT).get("userId"), payUrl.getQueryParameter("userId"));
        assertEquals(backend.account(ACCOUNT).get("token"), payUrl.getQueryParameter("token"));
        step("玩家不付款，关掉支付页");
        GameHarness.close(payPage);
        waitFor("pay cancel event", () -> event(game, 8) != null);

        step("4. showServiceCenter / showUserCenter");
        game.showServiceCenter();
        AtyMLH5 service = nextActivity(AtyMLH5.class);
        step("客服页（AtyMLH5 type " + service.getIntent().getIntExtra("H5_TYPE", 0) + "）打开 " + loadedUrl(service));
        GameHarness.close(service);
        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        step("用户中心 " + center.getClass().getName());
        GameHarness.close(center);

        step("5. submitRoleData（创建角色）/ onRoleEnter / onRoleLevelUp");
        game.createRole();
        waitFor("role created", () -> roles().contains("s1_r1001="));
        game.enterGame(1, 100);
        waitFor("role entered", () -> roles().contains("gameCoin=100"));
        game.levelUp(2, 150);
        waitFor("role level 2", () -> roles().contains("roleLevel=2"));
        step("后台记录的角色：" + roles());
        assertTrue(roles().contains("s1_r1001={gameCoin=150, online=1, roleLevel=2, roleName=剑客, zoneName=一区}"));

        step("6. logout");
        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        step("后台账号 token：" + backend.account(ACCOUNT).get("token"));
        assertNull("the stand-in dropped the token", backend.account(ACCOUNT).get("token"));

        step("7. 再次 login（切换账号）：SDK 打开登录界面，填好了最近的账号");
        game.events.clear();
        game.login();
        loginScreen = nextActivity(AtyLoginRegister.class);
        String account = ((EditText) view(loginScreen, "edit_account")).getText().toString();
        step("登录界面上的账号：" + account + "，勾选协议、点登录");
        assertEquals(ACCOUNT, account);
        tickAndLogin(game, loginScreen);

        step("8. exit：点 SDK 退出对话框的确定");
        game.exitGame(2, 180);
        Dialog exitDialog = dialogWith("tv_tipContent");
        step("SDK 的退出对话框：" + ((TextView) view(exitDialog, "tv_tipContent")).getText() + "，点确定");
        click(view(exitDialog, "btn_confirm"));
        waitFor("exit event", () -> event(game, 15) != null);
        step("后台记录的角色：" + roles() + "，token：" + backend.account(ACCOUNT).get("token"));
        assertTrue("the role went offline", roles().contains("online=0"));
    }

    /** 在 SDK 的登录界面勾选协议、点登录，等登录事件 */
    private static void tickAndLogin(GameActivity game, AtyLoginRegister loginScreen) {
        ((CheckBox) view(loginScreen, "cbox_protocol")).setChecked(true);
        click(view(loginScreen, "btn_enterGame"));
        waitFor("login event", () -> event(game, 4) != null || event(game, 5) != null);
        assertNotNull("login event", event(game, 4));
    }

    /** SDK 的 H5 页（FrgUserCenterH5 放在 lyt_wvParent 里的 WebView）加载的地址 */
    private static String loadedUrl(AtyMLH5 page) {
        return shadowOf((WebView) ((ViewGroup) view(page, "lyt_wvParent")).getChildAt(0)).getLastLoadedUrl();
    }

    private String roles() {
        return backend.account(ACCOUNT).get("roles");
    }

    private static void step(String text) {
        System.out.println("[run] " + text);
    }
}
