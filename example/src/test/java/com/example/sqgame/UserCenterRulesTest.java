package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.dialogWith;
import static com.example.sqgame.GameHarness.form;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.text;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import backend.BackendServer;

/**
 * A7 用户中心所依的规则与出错分支：礼包在玩家点领取前被别人领完（后台 33）→ 提示后台的话、该礼包标为已领完；
 * 未实名的账号在钱包点充值 → 后台 RechargeFront 不许 → 显示实名提示，“去认证”关闭用户中心、打开实名认证对话框。
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterRulesTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("account", form("account", "player02", "password", "abc123456"));   // 未实名
        backend.seed("account", form("account", "player03", "password", "abc123456"));
        backend.seed("gift", form("packageid", "g3", "packagename", "限量礼包", "codes", "LAST-1"));
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void goneGiftAndRechargeBeforeRealName() throws Exception {
        GameActivity game = GameHarness.startAndLogin("player02", "abc123456");
        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);
        ListView gifts = (ListView) view(center, "lv_gift");
        waitFor("gift row", () -> gifts.getChildCount() == 1);
        View row = gifts.getChildAt(0);
        step("礼包 " + text(view(row, "tv_giftTitle")) + "：" + text(view(row, "btn_getGift")) + "；另一位玩家先领走了最后一个码");
        JSONObject other = new JSONObject(call("Api/SDKLogin.do", "phoneNumber", "player03", "password", md5("abc123456").toUpperCase()));
        assertEquals("LAST-1", new JSONObject(call("Api/AttainGiftKey.do", "giftId", "g3", "userId", other.getString("token"))).getString("cdkey"));
        click(view(row, "btn_getGift"));
        waitFor("gone tip", () -> "礼包码已领完".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("marked none left", () -> "已领完".equals(text(view(gifts.getChildAt(0), "btn_getGift"))));
        step("点领取：提示“" + ShadowToast.getTextOfLatestToast() + "”，按钮 " + text(view(gifts.getChildAt(0), "btn_getGift")));

        click(view(center, "rbtn_recharge"));
        int recharge = center.getResources().getIdentifier("btn_recharge", "id", center.getPackageName());
        waitFor("wallet", () -> center.findViewById(recharge) != null);
        click(view(center, "btn_recharge"));
        waitFor("real-name tip", () -> view(center, "lyt_certificationLimitTip").isShown());
        String tip = text(view(center, "tv_certificationLimitTipContent"));
        step("未实名点充值：" + tip + "，" + text(view(center, "btn_certification")));
        assertEquals("根据国家相关规定，充值前请先完成实名认证", tip);
        click(view(center, "btn_certification"));
        View realName = view(dialogWith("edit_realName"), "edit_realName");
        step("去认证：用户中心关闭 " + center.isFinishing() + "，实名认证对话框 " + realName.isShown());
        assertTrue(center.isFinishing());
    }

    /** 另一台设备上的客户端按 SDK 的规则签名（md5(排序后的非空 k=v&… + appKey)）调用后台 */
    private String call(String path, String... kv) throws Exception {
        Map<String, String> p = new TreeMap<>(form(kv));
        p.put("appId", GameActivity.APP_ID);
        StringBuilder joined = new StringBuilder(), body = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            joined.append(joined.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        return GameHarness.post(backend.url() + path, body + "sign=" + md5(joined + GameActivity.APP_KEY));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    private static void step(String text) {
        System.out.println("[test] " + text);
    }
}
