package com.example.sqgame;

import static com.example.sqgame.GameHarness.event;
import static com.example.sqgame.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.talvinix.vvsdk.event.SDKEventKey;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.open.GameParamInfo;
import com.talvinix.vvsdk.open.SDKParamKey;
import com.talvinix.vvsdk.open.SDKParams;
import com.tormevex.sdk.open.SQPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;

/**
 * A1 的 app key 检查：清单与 GameParamInfo 都没有 key 的游戏 → SDK 自己的提示、不初始化；
 * key 配错的游戏 → 后台拒绝签名 → 游戏收到事件 2（后台的提示）。
 */
@RunWith(RobolectricTestRunner.class)
public class InitKeyChecksTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = GameHarness.startBackend();
    }

    @After
    public void tearDown() {
        GameHarness.stopBackend(backend);
    }

    @Test
    public void aGameWithoutAppKeyIsToldAndNotInitialised() {
        GameHarness.manifestMetaData().remove("SQ_APP_KEY");
        KeylessGame game = Robolectric.buildActivity(KeylessGame.class).setup().get();
        GameHarness.grantPermissions(game);
        waitFor("the SDK's toast", () -> ShadowToast.showedToast("appId和appKey不能为空,请检查参数"));

        SQPlatform.defaultSdk().login(game, new SDKParams());
        waitFor("login refused", () -> ShadowToast.showedToast("SDK还未初始化完成,请稍后再尝试登录!!!"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no init event: " + game.events, game.events.isEmpty());
    }

    @Test
    public void aWrongAppKeyFailsInitWithTheServersMessage() {
        GameHarness.manifestMetaData().putString("SQ_APP_KEY", "0000000000000000000000000000000a");
        GameActivity game = GameHarness.startGame();
        GameHarness.grantPermissions(game);
        waitFor("init event", () -> event(game, 1) != null || event(game, 2) != null);
        assertEquals("init failed with the server's message", "MD5校验失败", event(game, 2)[1]);
    }

    /** 接入时漏了 app key 的游戏：清单没有 SQ_APP_KEY，GameParamInfo 只有 app id */
    public static class KeylessGame extends Activity {
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());

        private final SDKEventReceiver receiver = new SDKEventReceiver() {
            @Subscribe(event = {SDKEventKey.ON_INIT_SUCC, SDKEventKey.ON_INIT_FAILED})
            void onInit(String arg) {
                events.add(arg);
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SQPlatform.defaultSdk().registerSDKEventReceiver(receiver);
            GameParamInfo gameParams = new GameParamInfo();
            gameParams.setAppId(GameActivity.APP_ID);
            SQPlatform.defaultSdk().initSdk(this, new SDKParams(SDKParamKey.GAME_PARAMS, gameParams));
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            SQPlatform.defaultSdk().onRequestPermissionResult(this, requestCode, permissions, grantResults);
        }
    }
}
