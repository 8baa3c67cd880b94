package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.adobe.fre.FREContext;
import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/**
 * AIR 示例（README "Run the AIR example"）：AIR 宿主加载 SDK 的两个原生扩展，按名字以 AS 式参数调用它们的函数，
 * 打印返回值和状态事件。设备信息扩展的值由 Robolectric 的设备算出；SDK 扩展经 SQPlatform 连后台替身，
 * 登录在 SDK 自己的登录界面上输入、点击。
 */
@RunWith(RobolectricTestRunner.class)
public class AirExampleRun {

    private static final String ACCOUNT = "player01";
    private static final String PASSWORD = "abc123456";

    private BackendServer backend;
    private AirHostActivity air;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        GameHarness.seed(backend, "account", "account", ACCOUNT, "password", PASSWORD, "realName", "张三", "idCard", "11010519491231002X");
        step("后台替身 " + backend.url() + "，已有账号 " + ACCOUNT + "（已实名）");
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void run() throws Exception {
        step("AIR 应用启动（它的 AS 层已申请到权限），宿主把 Activity 交给 AndroidActivityWrapper");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        air = GameHarness.startHost(AirHostActivity.class);

        step("1. 设备信息扩展 com.rallerel.utils");
        FREContext utils = air.createExtensionContext("com.rallerel.utils.RalleRelUtilsExtension", null);
        Map<String, String> answers = new HashMap<>();
        for (String action : new String[] {"get_operator", "get_network_type", "get_imei", "get_metris", "get_os_type",
                "get_model", "get_gpuinfo", "is_simulator", "get_bang_height"}) {
            answers.put(action, String.valueOf(air.call(utils, "RalleRelUtilsFunction", action)));
        }
        DisplayMetrics metrics = new DisplayMetrics();
        air.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        assertEquals(Build.MODEL, answers.get("get_model"));
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, answers.get("get_metris"));
        assertEquals("mobile", answers.get("get_network_type"));
        assertEquals("0", answers.get("get_bang_height"));
        waitFor("GPUINFO", () -> status("GPUINFO") != null);
        JSONObject gpu = new JSONObject(status("GPUINFO"));
        assertEquals("1", gpu.getString("code"));
        assertEquals(answers.get("get_gpuinfo"), gpu.getString("render"));
        long before = System.currentTimeMillis();
        String time = String.valueOf(air.call(utils, "RalleRelTimeUtilsFunction", "{\"action\":\"get_system_time\",\"params\":{\"type\":\"ms\"}}"));
        assertTrue(time, Long.parseLong(time) >= before && Long.parseLong(time) <= System.currentTimeMillis());

        step("2. SDK 扩展 com.adobe.air.PayExtension：pay_function_init");
        FREContext sdk = air.createExtensionContext("com.adobe.air.PayExtension", null);
        call(sdk, "pay_function_init", "{}");
        waitFor("init event", () -> status("1") != null || status("2") != null);
        assertNotNull("init success", status("1"));

        step("3. pay_function_login：SDK 打开它的登录界面，玩家输入账号密码、勾选协议、点登录");
        login(sdk, true);
        Dialog bindTip = dialogWith("btn_bind");
        step("登录后 SDK 提示绑定手机，点取消");
        click(view(bindTip, "btn_cancel"));

        step("4. pay_function_create_role / pay_function_set_role_data");
        call(sdk, "pay_function_create_role", "{\"roleID\":\"r1001\",\"roleName\":\"剑客\",\"roleLevel\":\"1\","
                + "\"serverID\":\"s1\",\"serverName\":\"一区\",\"moneyNum\":0}");
        waitFor("role created", () -> String.valueOf(roles()).contains("s1_r1001="));
        call(sdk, "pay_function_set_role_data", "{\"dataType\":3,\"roleID\":\"r1001\",\"roleName\":\"剑客\","
                + "\"roleLevel\":\"2\",\"serverID\":\"s1\",\"serverName\":\"一区\",\"moneyNum\":150}");
        waitFor("role level 2", () -> roles().contains("roleLevel=2"));
        step("后台记录的角色：" + roles());

        step("5. pay_function_pay（600 分）：SDK 打开支付页，玩家不付款，关掉");
        call(sdk, "pay_function_pay", "{\"orderID\":\"CP1001\",\"price\":600,\"productId\":\"gem_60\","
                + "\"productName\":\"60钻石\",\"productDesc\":\"60钻石\",\"serverId\":\"s1\",\"serverName\":\"一区\","
                + "\"roleId\":\"r1001\",\"roleName\":\"剑客\",\"extension\":\"ext-CP1001\"}");
        AtyMLH5 payPage = nextActivity(AtyMLH5.class);
        assertEquals("pay page type", 7, payPage.getIntent().getIntExtra("H5_TYPE", 0));
        Uri payUrl = Uri.parse(shadowOf((WebView) ((ViewGroup) view(payPage, "lyt_wvParent")).getChildAt(0)).getLastLoadedUrl());
        step("支付页（AtyMLH5 type 7）打开 " + payUrl.getPath() + "：cpOrderId=" + payUrl.getQueryParameter("cpOrderId")
                + " money=" + payUrl.getQueryParameter("money") + " productId=" + payUrl.getQueryParameter("productId")
                + " roleId=" + payUrl.getQueryParameter("roleId"));
        assertEquals("CP1001", payUrl.getQueryParameter("cpOrderId"));
        assertEquals("600", payUrl.getQueryParameter("money"));
        GameHarness.close(payPage);
        waitFor("pay cancel event", () -> status("8") != null);

        step("6. showToast / open_kefu / open_tiwen / open_svip / open_renzheng");
        call(sdk, "showToast", "{\"msg\":\"你好，AIR\"}");
        step("Toast：" + ShadowToast.getTextOfLatestToast());
        assertEquals("你好，AIR", ShadowToast.getTextOfLatestToast());
        for (String action : new String[] {"open_kefu", "open_tiwen"}) {
            call(sdk, action, "{}");
            AtyMLH5 page = nextActivity(AtyMLH5.class);
            step(action + " -> 客服页 AtyMLH5 type " + page.getIntent().getIntExtra("H5_TYPE", 0));
            GameHarness.close(page);
        }
        for (String action : new String[] {"open_svip", "open_renzheng"}) {
            call(sdk, action, "{}");
            AtyUserCenter page = nextActivity(AtyUserCenter.class);
            step(action + " -> 用户中心 " + page.getClass().getSimpleName());
            GameHarness.close(page);
        }

        step("7. pay_function_logout");
        call(sdk, "pay_function_logout", "{}");
        waitFor("logout event", () -> status("13") != null);

        step("8. 再次 pay_function_login（登录界面已填好最近的账号），pay_function_exit 带角色数据：点 SDK 退出对话框的确定");
        air.statusEvents.clear();
        login(sdk, false);
        call(sdk, "pay_function_exit", "{\"roleID\":\"r1001\",\"roleName\":\"剑客\",\"roleLevel\":\"2\","
                + "\"serverID\":\"s1\",\"serverName\":\"一区\",\"moneyNum\":180}");
        Dialog exit = dialogWith("tv_tipContent");
        step("SDK 的退出对话框：" + ((TextView) view(exit, "tv_tipContent")).getText() + "，点确定");
        click(view(exit, "btn_confirm"));
        waitFor("exit event", () -> status("15") != null);
        step("后台记录的角色：" + roles());
        assertTrue("the role went offline", roles().contains("gameCoin=180, online=0"));
    }

    /** SDK 的登录界面：输入账号密码（或用填好的）、勾选协议、点登录；登录事件带后台的 userId 与 token */
    private void login(FREContext sdk, boolean typeAccount) throws Exception {
        call(sdk, "pay_function_login", "{}");
        AtyLoginRegister login = nextActivity(AtyLoginRegister.class);
        if (typeAccount) {
            type(view(login, "edit_account"), ACCOUNT);
            type(view(login, "edit_password"), PASSWORD);
        }
        ((CheckBox) view(login, "cbox_protocol")).setChecked(true);
        click(view(login, "btn_enterGame"));
        waitFor("login event", () -> status("4") != null || status("5") != null);
        JSONObject loginEvent = new JSONObject(status("4"));
        assertEquals(backend.account(ACCOUNT).get("userId"), loginEvent.getString("userId"));
        assertEquals(backend.account(ACCOUNT).get("token"), loginEvent.getString("token"));
    }

    /** AS 层：PayFunction 以 {action, params} 的 JSON 调用 */
    private void call(FREContext sdk, String action, String params) {
        air.call(sdk, "PayFunction", "{\"action\":\"" + action + "\",\"params\":" + params + "}");
    }

    /** 最近收到的该 code 的状态事件的 level，没有时为 null */
    private String status(String code) {
        synchronized (air.statusEvents) {
            for (int i = air.statusEvents.size() - 1; i >= 0; i--) {
                if (air.statusEvents.get(i)[0].equals(code)) {
                    return air.statusEvents.get(i)[1];
                }
            }
        }
        return null;
    }

    private String roles() {
        return backend.account(ACCOUNT).get("roles");
    }

    private static void step(String text) {
        System.out.println("[run] " + text);
    }
}
