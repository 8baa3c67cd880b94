package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.form;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.shown;
import static com.example.sqgame.GameHarness.text;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.talvinix.vvsdk.ui.activity.AtyLoginRegister;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * A7 用户中心：礼包（两份列表、领取、复制礼包码）、我的（GetUserInfo 的昵称，VIP 页，联系客服）、钱包（余额、充值页的平台币充值额度）、
 * 资讯与更多 H5，最后在“我的”里切换账号（注销，游戏再调 login 出现登录界面）。
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
        backend.seed("config", form("vCurrencySwitch", "1"));   // 钱包显示平台币
        backend.seed("account", form("account", "player01", "password", "abc123456", "nickName", "剑圣",
                "blackBean", "12.5", "ingots", "3", "liveDiamond", "7.25", "realName", "张三", "idCard", "11010519491231002X"));
        backend.seed("gift", form("packageid", "g1", "packagename", "新手礼包", "descs", "金币x100", "codes", "CODE-A1,CODE-A2"));
        backend.seed("gift", form("packageid", "g2", "packagename", "VIP礼包", "descs", "钻石x10", "giftType", "4",
                "codes", "CODE-V1", "list", "my"));
        backend.seed("beans", form("id", "b6", "price", "6", "blackBean", "60", "addBlackBean", "6"));
        backend.seed("beans", form("id", "b30", "price", "30", "blackBean", "300", "addBlackBean", "30"));
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void userCentreTabs() {
        GameActivity game = GameHarness.startAndLogin("player01", "abc123456");
        game.enterGame(3, 100);   // 进入游戏后“我的”才有切换账号
        game.showUserCenter();
        AtyUserCenter center = nextActivity(AtyUserCenter.class);

        ListView gifts = (ListView) view(center, "lv_gift");
        waitFor("gift rows", () -> gifts.getChildCount() == 2);
        step("礼包：" + text(view(gifts.getChildAt(0), "tv_giftTitle")) + "、" + text(view(gifts.getChildAt(1), "tv_giftTitle")) + "，领取第一个");
        assertEquals("新手礼包", text(view(gifts.getChildAt(0), "tv_giftTitle")));   // Api/GameGiftListNew.do
        assertEquals("VIP礼包", text(view(gifts.getChildAt(1), "tv_giftTitle")));    // sdk/getMyPackageList.do
        click(view(gifts.getChildAt(0), "btn_getGift"));
        waitFor("gift code", () -> text(view(gifts.getChildAt(0), "tv_giftCode")).endsWith("CODE-A1"));
        click(view(gifts.getChildAt(0), "tv_copy"));
        CharSequence clip = ((ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText();
        step(text(view(gifts.getChildAt(0), "tv_giftCode")) + "，复制后剪贴板：" + clip);
        assertEquals("CODE-A1", clip);
        gifts.performItemClick(gifts.getChildAt(1), 1, 1);   // 点第二个礼包的一行：礼包详情
        View detail = view(center, "v_giftDetail");
        click(view(detail, "btn_operation"));
        waitFor("code in the detail", () -> text(view(detail, "tv_giftCode")).endsWith("CODE-V1"));
        click(view(detail, "tv_copy"));
        clip = ((ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText();
        step("详情里领取 " + text(view(detail, "tv_giftTitle")) + "：" + text(view(detail, "tv_giftCode")) + "，复制后剪贴板：" + clip);
        assertEquals("CODE-V1", clip);

        click(view(center, "rbtn_me"));
        waitFor("nickname from GetUserInfo", () -> "剑圣".equals(text(view(center, "tv_nickName"))));
        step("我的：userId " + text(view(center, "tv_userId")) + "，" + text(view(center, "tv_loginAccount")) + "，昵称 " + text(view(center, "tv_nickName")));
        assertEquals(backend.account("player01").get("userId"), text(view(center, "tv_userId")));
        click(view(view(center, "lyt_vipOption"), "tv_vipFlag"));
        step("VIP：" + waitForPage(center, "flyt_me_container", "sdk/vip/vip/index.html"));
        click(view(view(center, "flyt_me_container"), "lyt_backArea"));
        waitFor("personal centre again", () -> shown(center, "tv_nickName"));
        click(view(center, "iv_contactUs"));
        AtyMLH5 contact = nextActivity(AtyMLH5.class);
        step("联系客服：AtyMLH5 type " + contact.getIntent().getIntExtra("H5_TYPE", 0));
        assertEquals(4, contact.getIntent().getIntExtra("H5_TYPE", 0));
        GameHarness.close(contact);

        click(view(center, "rbtn_recharge"));
        waitFor("balances from GetUserInfo", () -> "12.50".equals(text(view(center, "tv_ml_balance"))));
        step("钱包：平台币 " + text(view(center, "tv_ml_balance")) + "，元宝 " + text(view(center, "tv_ingots")) + "，直播钻石 " + text(view(center, "tv_liveDiamond")));
        assertEquals("3.00", text(view(center, "tv_ingots")));
        assertEquals("7.25", text(view(center, "tv_liveDiamond")));
        click(view(center, "btn_recharge"));   // 后台 RechargeFront 允许 → 平台币充值页
        waitFor("recharge packages", () -> shown(center, "grid_rechargeList")
                && ((GridView) view(center, "grid_rechargeList")).getChildCount() == 2);
        GridView packages = (GridView) view(center, "grid_rechargeList");
        step("充值：" + text(view(packages.getChildAt(0), "tv_number")) + " " + text(view(packages.getChildAt(0), "tv_price"))
                + "、" + text(view(packages.getChildAt(1), "tv_number")) + " " + text(view(packages.getChildAt(1), "tv_price")));
        assertEquals("66平台币", text(view(packages.getChildAt(0), "tv_number")));   // Api/GetBlackBeanList.do：60 + 赠送 6
        assertEquals("¥6.00", text(view(packages.getChildAt(0), "tv_price")));
        assertEquals("330平台币", text(view(packages.getChildAt(1), "tv_number")));

        click(view(center, "rbtn_news"));
        step("资讯：" + waitForPage(center, "fly_container", "sdkinfor/inforPage.do"));
        click(view(center, "rbtn_more"));
        step("更多：" + waitForPage(center, "fly_container", "sdkmore/more.do"));

        click(view(center, "rbtn_me"));
        click(view(center, "btn_switchAccount"));
        waitFor("logout event", () -> event(game, 13) != null);
        step("切换账号：游戏收到事件 13 " + event(game, 13)[1] + "，用户中心关闭：" + center.isFinishing());
        assertTrue(center.isFinishing());
        assertNull("the stand-in dropped the token", backend.account("player01").get("token"));
        game.login();   // 游戏收到注销后回到登录
        nextActivity(AtyLoginRegister.class);
    }

    /** 容器里某个 WebView 加载了该路径的页面：返回它的地址 */
    private Uri waitForPage(AtyUserCenter center, String containerId, String path) {
        final Uri[] found = new Uri[1];
        waitFor(path, () -> (found[0] = pageIn(view(center, containerId), backend.url() + path)) != null);
        return found[0];
    }

    private static Uri pageIn(View v, String prefix) {
        if (v instanceof WebView && v.isShown()) {
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            return url != null && url.startsWith(prefix + "?") ? Uri.parse(url) : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Uri u = pageIn(((ViewGroup) v).getChildAt(i), prefix);
            if (u != null) {
                return u;
            }
        }
        return null;
    }

    private static void step(String text) {
        System.out.println("[test] " + text);
    }
}
