package com.example.sqgame;

import static com.example.sqgame.GameHarness.click;
import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.nextActivity;
import static com.example.sqgame.GameHarness.view;
import static com.example.sqgame.GameHarness.waitFor;
import static com.example.sqgame.GameHarness.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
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
import java.util.List;
import java.util.function.Predicate;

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

        View ad = GameHarness.windowView("iv_activityBanner", v -> true).getRootView();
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
        System.out.println("[test] TipPopup: " + GameHarness.text(view(tip, "tv_tipContent")) + "; player taps it");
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
        assertNull(GameHarness.shownWindowView("iv_activityBanner", v -> true));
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

    /** 显示中的礼包提示（TipPopup）：点它的内容即点提示 */
    private static View giftTip() {
        return (View) GameHarness.windowView("tv_tipContent", GIFT_TIP).getParent();
    }

    private static View giftTipOrNull() {
        return GameHarness.shownWindowView("tv_tipContent", GIFT_TIP);
    }

    private static final Predicate<View> GIFT_TIP = v -> "您有新的礼包可领取".equals(GameHarness.text(v));
}
