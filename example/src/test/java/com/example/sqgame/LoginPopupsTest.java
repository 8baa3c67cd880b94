package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.GameHarness.windowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.ListView;
import android.widget.TextView;

import com.talvinix.vvsdk.model.NoticeList;
import com.talvinix.vvsdk.ui.activity.AtyNotice;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * B16 登录后的弹窗：公告（Api/SDKNotice.do → AtyNotice）、启动活动广告（Api/SdkStartActivity.do → ActivityAdPopup，
 * 显示次数记在 SQLite）、礼包提示（Api/GiftListH5.do → TipPopup），退出对话框；下次启动游戏再登录时，已读的一次性公告和
 * 只显示一次的活动不再弹出。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPopupsTest {

    private BackendServer backend;

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void noticesActivityAdAndGiftTipAfterLogin() throws Exception {
        backend = GameHarness.startBackend();
        ShadowSettings.setCanDrawOverlays(true);   // 玩家已允许游戏显示在其他应用上层（悬浮球）
        backend.seed("account", PayPageTest.payer("popper"));
        backend.seed("notice", form("NoticeID", "n1", "Title", "开服公告", "Info", "<p>新服开启</p>", "OpenNum", "1"));
        backend.seed("notice", form("NoticeID", "n2", "Title", "防沉迷提示", "Info", "<p>适度游戏</p>", "OpenNum", "0"));
        backend.seed("activity", form("id", "a1", "H5Url", "{base}sdkactivity/activity.do", "imgState", "1", "startUpImg", "{base}img/a1.png"));
        backend.seed("gift", form("packageid", "g1", "packagename", "新手礼包", "codes", "C1,C2"));
        GameActivity game = GameHarness.startInitialized();
        GameHarness.login(game, "popper", "abc123456");

        AtyNotice notices = nextActivity(AtyNotice.class);
        System.out.println("[test] AtyNotice: " + titles(notices) + "; player reads the first and closes");
        assertEquals("[开服公告, 防沉迷提示]", titles(notices).toString());
        click(view(notices, "iv_exit"));

        View ad = windowWith("iv_activityBanner");
        System.out.println("[test] ActivityAdPopup shows the banner of activity a1; player taps it");
        click(view(ad, "iv_activityBanner"));
        AtyUserCenter activityPage = nextActivity(AtyUserCenter.class);
        System.out.println("[test] -> AtyUserCenter tab " + activityPage.getIntent().getIntExtra("EXTRA_KEY_DEFAULT_UI", -1)
                + " " + activityPage.getIntent().getStringExtra("H5_URL"));
        assertEquals(10, activityPage.getIntent().getIntExtra("EXTRA_KEY_DEFAULT_UI", -1));
        assertEquals(backend.url() + "sdkactivity/activity.do", activityPage.getIntent().getStringExtra("H5_URL"));
        assertEquals("a1 shown 1", 1, shownCount(game, "a1"));
        GameHarness.close(activityPage);

        View tip = giftTip();
        System.out.println("[test] TipPopup: " + ((TextView) view(tip, "tv_tipContent")).getText() + "; player taps it");
        click(tip);
        assertNull(giftTipOrNull());

        game.exitGame(1, 0);
        Dialog exit = GameHarness.dialogWith("tv_tipContent");
        System.out.println("[test] exit dialog: " + ((TextView) view(exit, "tv_tipContent")).getText() + "; player confirms");
        click(view(exit, "btn_confirm"));
        waitFor("exit event", () -> event(game, 15) != null);
        GameHarness.close(game);                                           // 游戏收到退出成功后关闭自己

        System.out.println("[test] the game starts again and the player logs in");
        GameActivity again = GameHarness.startGame();
        waitFor("init event", () -> event(again, 1) != null);
        GameHarness.login(again, "popper", "abc123456");
        notices = nextActivity(AtyNotice.class);
        System.out.println("[test] AtyNotice: " + titles(notices) + " (the read one-time notice is gone)");
        assertEquals("[防沉迷提示]", titles(notices).toString());
        click(view(notices, "iv_exit"));
        giftTip();
        System.out.println("[test] no ActivityAdPopup (a1 is shown once), the gift tip again");
        assertNull(GameHarness.shownWindow("iv_activityBanner"));
        assertEquals(1, shownCount(again, "a1"));
    }

    private static List<String> titles(AtyNotice screen) {
        ListView list = (ListView) view(screen, "lv_noticeTitle");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NoticeList.Notice) list.getAdapter().getItem(i)).getNoticeTitle());
        }
        return titles;
    }

    /** 活动在 SDK 的 SQLite 库里记下的显示次数 */
    private static int shownCount(GameActivity game, String activityId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(game.getDatabasePath("com.shengqi.sdk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select showNumber from ml_activity_ad_record where activityId=?", new String[]{activityId})) {
            return c.moveToNext() ? c.getInt(0) : 0;
        } finally {
            db.close();
        }
    }

    private static View giftTip() {
        waitFor("gift tip", () -> giftTipOrNull() != null);
        return giftTipOrNull();
    }

    private static View giftTipOrNull() {
        for (View root : WindowInspector.getGlobalWindowViews()) {
            TextView text = root.findViewById(root.getResources().getIdentifier("tv_tipContent", "id", root.getContext().getPackageName()));
            if (root.isAttachedToWindow() && text != null && "您有新的礼包可领取".contentEquals(text.getText())) {
                return ((ViewGroup) root).getChildAt(0);   // PopupWindow 的内容 View（点它即点提示）
            }
        }
        return null;
    }

    static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
