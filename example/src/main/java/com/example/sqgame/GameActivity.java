package com.example.sqgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvinix.vvsdk.event.SDKEventKey;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.event.Subscribe;
import com.talvinix.vvsdk.open.GameParamInfo;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.open.SDKParamKey;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.open.VVOrientation;
import com.tormevex.sdk.open.SQPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 示例游戏：只做游戏接入 SDK 时做的事（清单里的 meta-data、注册事件接收器、调用 SQPlatform 的接口、转交生命周期回调），
 * 打印并保存收到的每个 SDK 事件。
 */
public class GameActivity extends Activity {

    /** 与清单的 SQ_APP_ID、SQ_APP_KEY 相同（SDK 先读 meta-data，没有时用 GameParamInfo） */
    public static final String APP_ID = "sqgame01";
    public static final String APP_KEY = "a3f1c9e2b7d44e5f8c0d6b1a2e9f7c35";

    /** 收到的事件：{事件 id, 参数...} */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @Subscribe(event = SDKEventKey.ON_INIT_SUCC)
        void onInitSucc(String appId) {
            got(SDKEventKey.ON_INIT_SUCC, "初始化成功", appId);
        }

        @Subscribe(event = SDKEventKey.ON_INIT_FAILED)
        void onInitFailed(String msg) {
            got(SDKEventKey.ON_INIT_FAILED, "初始化失败", msg);
        }

        @Subscribe(event = SDKEventKey.ON_LOGIN_SUCC)
        void onLoginSucc(boolean isTrusteeship, boolean autoLoginAllowed) {
            got(SDKEventKey.ON_LOGIN_SUCC, "登录成功", isTrusteeship, autoLoginAllowed);
        }

        @Subscribe(event = SDKEventKey.ON_LOGIN_FAILED)
        void onLoginFailed(String msg) {
            got(SDKEventKey.ON_LOGIN_FAILED, "登录失败", msg);
        }

        @Subscribe(event = SDKEventKey.ON_PAY_SUCCESS)
        void onPaySucc(String msg) {
            got(SDKEventKey.ON_PAY_SUCCESS, "支付成功", msg);
        }

        @Subscribe(event = SDKEventKey.ON_PAY_FAILURE)
        void onPayFailed(String msg) {
            got(SDKEventKey.ON_PAY_FAILURE, "支付失败", msg);
        }

        @Subscribe(event = SDKEventKey.ON_PAY_CANCEL)
        void onPayCancel(String msg) {
            got(SDKEventKey.ON_PAY_CANCEL, "支付取消", msg);
        }

        @Subscribe(event = SDKEventKey.ON_PAY_UNKNOWN)
        void onPayUnknown(String msg) {
            got(SDKEventKey.ON_PAY_UNKNOWN, "支付状态未知", msg);
        }

        @Subscribe(event = SDKEventKey.ON_LOGOUT_SUCC)
        void onLogoutSucc(String msg) {
            got(SDKEventKey.ON_LOGOUT_SUCC, "注销成功", msg);
        }

        @Subscribe(event = SDKEventKey.ON_EXIT_SUCC)
        void onExitSucc(String msg) {
            got(SDKEventKey.ON_EXIT_SUCC, "退出成功", msg);
        }

        @Subscribe(event = SDKEventKey.ON_EXIT_CANCELED)
        void onExitCanceled(String msg) {
            got(SDKEventKey.ON_EXIT_CANCELED, "退出取消", msg);
        }
    };

    private void got(int id, String name, Object... params) {
        Object[] event = new Object[params.length + 1];
        event[0] = id;
        System.arraycopy(params, 0, event, 1, params.length);
        events.add(event);
        System.out.println("[game] event " + id + " " + name + " " + Arrays.toString(params));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQPlatform.defaultSdk().registerSDKEventReceiver(receiver);

        GameParamInfo gameParams = new GameParamInfo();
        gameParams.setAppId(APP_ID);
        gameParams.setAppKey(APP_KEY);
        gameParams.setOrientation(VVOrientation.LANDSCAPE);
        SQPlatform.defaultSdk().initSdk(this, new SDKParams(SDKParamKey.GAME_PARAMS, gameParams));
    }

    public void login() {
        SQPlatform.defaultSdk().login(this, new SDKParams());
    }

    /** 买一件商品：游戏订单号、价格（分）、商品、区服、角色 */
    public void pay(String orderId, int priceFen) {
        PayInfo payInfo = new PayInfo();
        payInfo.setOrderID(orderId);
        payInfo.setPrice(priceFen);
        payInfo.setProductId("gem_60");
        payInfo.setProductName("60钻石");
        payInfo.setProductDesc("60钻石");
        payInfo.setServerId("s1");
        payInfo.setServerName("一区");
        payInfo.setRoleId("r1001");
        payInfo.setRoleName("剑客");
        payInfo.setExtension("ext-" + orderId);
        SQPlatform.defaultSdk().pay(this, new SDKParams(SDKParamKey.PAY_INFO, payInfo));
    }

    /** 角色数据（dataType 1 创建角色；onRoleEnter、onRoleLevelUp 改成 2、3） */
    public SDKParams role(int level, int coins) {
        UserExtraData role = new UserExtraData();
        role.setDataType(1);
        role.setRoleID("r1001");
        role.setRoleName("剑客");
        role.setRoleLevel(String.valueOf(level));
        role.setServerID("s1");
        role.setServerName("一区");
        role.setMoneyNum(coins);
        return new SDKParams(SDKParamKey.EXTRA_INFO, role);
    }

    public void createRole() {
        SQPlatform.defaultSdk().submitRoleData(this, role(1, 0));
    }

    public void enterGame(int level, int coins) {
        SQPlatform.defaultSdk().onRoleEnter(this, role(level, coins));
    }

    public void levelUp(int level, int coins) {
        SQPlatform.defaultSdk().onRoleLevelUp(this, role(level, coins));
    }

    public void showUserCenter() {
        SQPlatform.defaultSdk().showUserCenter(this);
    }

    public void showServiceCenter() {
        SQPlatform.defaultSdk().showServiceCenter(this);
    }

    public void logout() {
        SQPlatform.defaultSdk().logout(this, new SDKParams());
    }

    public void exitGame(int level, int coins) {
        SQPlatform.defaultSdk().exit(this, role(level, coins));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SQPlatform.defaultSdk().onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SQPlatform.defaultSdk().onNewIntent(intent);
    }
}
