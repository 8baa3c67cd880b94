package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.type;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.popup.SimulatorDisabledPopupWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * F9 设备与归因数据：注册、登录时 SDK 带上设备信息（imei、androidId、imsi、SIM 卡号、运营商、wifi、本机号码、
 * 品牌型号）、模拟器标记、H5 渠道页复制到粘贴板的渠道（mcId、scId，读后清空粘贴板），以及封号设备留下的
 * 隐藏文件里的设备号（BD），后台替身记下这些请求。
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void deviceAndChannelDataGoWithRegisterAndLogin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("867530912345678");
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(phone).setSimSerialNumber("89860012345678901234");
        shadowOf(phone).setNetworkOperatorName("中国移动");
        shadowOf(phone).setLine1Number("13912345678");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60789");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE); // 安装时授予的普通权限
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeWifi");
        shadowOf(wifi).setMacAddress("3c:22:fb:12:34:56");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // 玩家在 H5 渠道页点了下载，页面把渠道信息复制到了粘贴板
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, Base64.encodeToString(
                "{\"gameId\":\"sqgame01\",\"mcId\":\"M7\",\"scId\":\"M7_S3\"}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));

        backend = GameHarness.startBackend();
        GameHarness.seedAccount(backend, "banned01", "abc123456", "13800138004");
        backend.ban("banned01");

        GameActivity game = GameHarness.startInitialized();
        System.out.println("[test] 初始化后粘贴板：'" + clipboard.getPrimaryClip().getItemAt(0).getText() + "'");
        assertEquals("the SDK clears the clipboard it read", "", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // 一键注册
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        click(view(screen, "tv_oneKeyRegister"));
        type(view(screen, "edit_password"), "abc123456");
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_register"));
        waitFor("registered", () -> ((TextView) view(screen, "tv_resultAccount")).getText().length() > 0);
        String name = ((TextView) view(screen, "tv_resultAccount")).getText().toString();
        Map<String, String> register = backend.requests("Api/FastRegister.do").get(0);
        String device = register.toString();
        System.out.println("[test] 一键注册 " + name + "，后台收到：" + device);
        for (String field : new String[]{"imei=867530912345678", "androidId=a1b2c3d4e5f60789", "imsi=460001234567890",
                "cardSerialNum=89860012345678901234", "operator=中国移动", "devicePhone=13912345678", "macAddress=3c:22:fb:12:34:56",
                "brand=robolectric", "model=robolectric", "producer=robolectric", "deviceModel=1", "mcId=M7", "scId=M7_S3"}) {
            assertTrue(field + " in " + device, device.contains(field));
        }
        assertTrue(device, register.get("wifissid").contains("HomeWifi"));

        // 登录：封禁的账号（56）让 SDK 在隐藏文件里记下本机设备号，之后的登录都带上它（BD）
        click(view(screen, "iv_closeRegisterResult"));
        game.logout();
        waitFor("logout event", () -> event(game, 13) != null);
        game.events.clear();
        GameHarness.idle(600); // 玩家过一会儿才再点登录（ClickGuard 500 ms 内的登录被忽略）
        AtyLoginRegister login = loginWith(game, "banned01");
        waitFor("banned", () -> event(game, 5) != null);
        File adb = new File(Environment.getExternalStorageDirectory(), "Android/data/.tencent.external.device.adb");
        assertTrue("hidden device file", adb.isFile());
        game.events.clear();
        type(view(login, "edit_account"), name);
        type(view(login, "edit_password"), "abc123456");
        click(view(login, "btn_enterGame"));
        waitFor("device refused", () -> event(game, 5) != null);
        List<Map<String, String>> logins = backend.requests("Api/SDKLogin.do");
        Map<String, String> refused = logins.get(logins.size() - 1);
        System.out.println("[test] 登录 " + name + " 被拒：" + event(game, 5)[1] + "；后台收到：" + refused);
        assertEquals(name, refused.get("phoneNumber"));
        assertEquals("the banned device's id from the hidden file", refused.get("deviceId"), refused.get("BD"));
        assertEquals("登陆设备受限，请联系在线客服", refusal());
    }

    /** SDK 显示中的设备受限 / 模拟器提示 */
    static String refusal() {
        waitFor("refusal popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SimulatorDisabledPopupWindow);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return ((TextView) popup.getContentView().findViewById(RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("tv_content", "id", RuntimeEnvironment.getApplication().getPackageName()))).getText().toString();
    }

    private static AtyLoginRegister loginWith(GameActivity game, String account) {
        game.login();
        AtyLoginRegister screen = nextActivity(AtyLoginRegister.class);
        type(view(screen, "edit_account"), account);
        type(view(screen, "edit_password"), "abc123456");
        ((CheckBox) view(screen, "cbox_protocol")).setChecked(true);
        click(view(screen, "btn_enterGame"));
        return screen;
    }
}
