package com.talvinix.vvsdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.model2.AccountInfo;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.NoticeManager;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.ui.fragment.FrgGift;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import com.tormevex.sdk.open.SQPlatform;
import io.reactivex.functions.Consumer;

/**
 * The SDK's own screens open from the game's activity with their layouts: the H5 page (and the game pay result it
 * reports), the user centre, the protocol popup and the notices after login.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private ActivityController<Activity> game;
    private final List<String> payEvents = new ArrayList<>();
    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = {6, 7, 8, 9})
        void onPayResult(String message) {
            payEvents.add(message);
        }
    };
    private BackendServer backend;

    @Before
    public void startGame() {
        ActivityTracker.application = null; // 每个测试一个新的 Application
        AccountManager.setCurrentAccount(null);
        SdkGlobals.ExemptionState.exemptedKeys.clear();
        game = Robolectric.buildActivity(Activity.class).setup();
        SQPlatform.defaultSdk(0); // 游戏选定渠道(0: VV)
        ActivityTracker.trackActivity(game.get());
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private <T extends Activity> ActivityController<T> next(Class<T> screen) {
        game.pause();
        return Robolectric.buildActivity(screen, shadowOf(game.get()).getNextStartedActivity()).setup();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void gamePayPageReportsSuccessToTheGameWhenItIsBackInFront() {
        String url = "http://127.0.0.1/pay?cpOrderId=order-1&money=600";
        AtyMLH5.start(game.get(), 7, url);
        ActivityController<AtyMLH5> h5 = next(AtyMLH5.class);
        WebView page = find(h5.get().getWindow().getDecorView(), WebView.class);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertTrue(SdkGlobals.ExemptionState.exemptedKeys.contains("order-1")); // 结果未到: 待查询的订单

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sqsdk://pay/success");
        assertTrue(h5.get().isFinishing());
        assertTrue(payEvents.isEmpty());
        h5.pause().stop().destroy();
        game.resume();
        assertEquals("[支付成功]", payEvents.toString());
        assertFalse(SdkGlobals.ExemptionState.exemptedKeys.contains("order-1"));
    }

    @Test
    public void closingThePayPageWithoutAResultIsACancel() {
        AtyMLH5.start(game.get(), 7, "http://127.0.0.1/pay?cpOrderId=order-2");
        ActivityController<AtyMLH5> h5 = next(AtyMLH5.class);
        h5.get().onBackPressed();
        h5.pause().stop().destroy();
        assertEquals("[支付取消]", payEvents.toString());
    }

    @Test
    public void userCenterOpensOnTheGiftTab() {
        AccountManager.setCurrentAccount(new AccountInfo());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null); // 不连任何主机: 请求即以无网络失败
        AtyUserCenter.start(game.get());
        ActivityController<AtyUserCenter> center = next(AtyUserCenter.class);
        RadioButton giftTab = center.get().findViewById(
                center.get().getResources().getIdentifier("rbtn_gift", "id", center.get().getPackageName()));
        assertTrue(giftTab.isChecked());
        assertTrue(center.get().getSupportFragmentManager().findFragmentByTag("1") instanceof FrgGift);
    }

    @Test
    public void protocolPopupShowsThePageAndClosesWhenThePageSaysSo() {
        AtyPopupH5.start(game.get(), 0, "http://127.0.0.1/RegistraDialog?userProtocolVersion=2");
        ActivityController<AtyPopupH5> popup = next(AtyPopupH5.class);
        WebView page = find(popup.get().getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1/RegistraDialog?userProtocolVersion=2", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sqsdk://closeUserCenter");
        assertTrue(popup.get().isFinishing());
    }

    @Test
    public void noticesFromTheServerShowAndTheLoginChainGoesOnWhenClosed() throws Exception {
        backend = new BackendServer("1001", "app-key").start(0);
        Map<String, String> notice = new HashMap<>();
        notice.put("NoticeID", "n-1");
        notice.put("Title", "停服维护");
        notice.put("Info", "<p>今晚维护</p>");
        backend.seed("notice", notice);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        CommonParams.setAppId("1001");
        CommonParams.setSecretKey("app-key");

        NoticeManager.loadNotices();
        for (int i = 0; i < 100 && !NoticeManager.hasNotices(); i++) {
            Thread.sleep(50);
        }
        final List<Boolean> chain = new ArrayList<>();
        NoticeManager.afterNoticesClosed(true).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean value) {
                chain.add(value);
            }
        });
        ActivityController<AtyNotice> notices = next(AtyNotice.class);
        ListView titles = find(notices.get().getWindow().getDecorView(), ListView.class);
        assertEquals("停服维护", ((CheckedTextView) find(titles.getChildAt(0), CheckedTextView.class)).getText());
        assertTrue(AccountStore.getInstance().isNoticeAlreadyPopup("n-1"));

        notices.get().findViewById(notices.get().getResources()
                .getIdentifier("iv_exit", "id", notices.get().getPackageName())).performClick();
        notices.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("[true]", chain.toString());
    }
}
