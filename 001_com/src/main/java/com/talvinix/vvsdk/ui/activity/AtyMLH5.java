package com.talvinix.vvsdk.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talvinix.vvsdk.session.SdkEvents;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.ui.fragment.FrgUserCenterH5;
import com.talvinix.vvsdk.util.ActivityUtil;
import com.talvinix.vvsdk.util.ResourceUtil;

/**
 * H5页面(承载 FrgUserCenterH5)
 * type: 0 网页/广告, 1 用户协议/隐私协议, 4 客服, 7 游戏支付, 8 平台币充值
 */
public class AtyMLH5 extends AtyBaseWithNoFlow {

    private int type;
    private String orderId; // 支付页的游戏订单号
    private boolean payResultKnown = false;
    private boolean resumed = false;

    public static void start(Activity activity, int type, String url) {
        start(activity, AtyMLH5.class, type, url);
    }

    static void start(Activity activity, Class<?> clazz, int type, String url) {
        Bundle extras = new Bundle();
        extras.putInt("H5_TYPE", type);
        extras.putString("H5_URL", url);
        ActivityUtil.startActivity(activity, clazz, extras);
    }

    /**
     * 在容器 fly_container 中显示 FrgUserCenterH5, 参数 H5_URL、H5_TYPE
     */
    static void addH5Fragment(FragmentActivity activity, Bundle arguments) {
        FrgUserCenterH5 fragment = new FrgUserCenterH5();
        fragment.setBackVisible(true);
        fragment.loadArguments(arguments);
        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(ResourceUtil.getIdResource(activity, "fly_container"), fragment, "H5")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "ml_activity_h5"));
        type = getIntent().getIntExtra("H5_TYPE", 0);
        if (isPayPage()) { // 待确认的订单: 未收到支付结果时, 回到游戏后由 ActivityTracker 查询订单状态
            orderId = Uri.parse(getIntent().getStringExtra("H5_URL")).getQueryParameter("cpOrderId");
            if (orderId != null) {
                SdkGlobals.ExemptionState.exemptedKeys.add(orderId);
            }
        }
        if (savedInstanceState == null) {
            addH5Fragment(this, getIntent().getExtras());
        }
    }

    private boolean isPayPage() {
        return type == 7 || type == 8;
    }

    /**
     * 支付页返回的结果(sqsdk://pay/success|cancel|failure|error):
     * 成功时标记 ExemptionState.exempted, 由 ActivityTracker 在页面恢复时关闭本页并回调游戏支付成功;
     * 只有游戏支付(7)回调游戏, 平台币充值(8)的结果留在用户中心
     */
    public void onPayResult(String url) {
        if (!isPayPage()) {
            return;
        }
        payResultKnown = true;
        SdkGlobals.ExemptionState.exemptedKeys.remove(orderId);
        if (type != 7) {
            return;
        }
        if (url.startsWith("sqsdk://pay/success")) {
            SdkGlobals.ExemptionState.exempted = true;
            if (resumed) {
                finish();
            }
        } else if (url.startsWith("sqsdk://pay/cancel")) {
            SdkEvents.publishPayResult(2);
        } else if (url.startsWith("sqsdk://pay/failure")) {
            SdkEvents.publishPayResult(0);
        } else {
            SdkEvents.publishPayResult(3);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && type == 7 && !payResultKnown) { // 游戏支付未支付关闭
            SdkEvents.publishPayResult(2);
        }
    }
}
