// Stand-in for Alipay's payment SDK class com.alipay.sdk.app.PayTask (served only as an .aar, not on this
// classpath). There is no Alipay client or cashier here: every order is left unpaid, answered as the user
// leaving the cashier (resultStatus 6001). Only a test's own call to answerPaidForTest(true) makes it pay.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: make the cashier pay every order (true) or leave it unpaid (false, the default). */
    public static void answerPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Pays the signed order string ({@code k=v&...}, values url-encoded); blocks, so call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        Map<String, String> order = parse(orderInfo);
        if (activity == null || order.isEmpty()) {
            put(result, "4000", "订单参数错误", "");
        } else if (!paidForTest) {
            put(result, "6001", "用户中途取消", "");
        } else {
            put(result, "9000", "", paidResponse(order));
        }
        return result;
    }

    private static void put(Map<String, String> result, String status, String memo, String body) {
        result.put("resultStatus", status);
        result.put("memo", memo);
        result.put("result", body);
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        if (orderInfo != null) {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1).replace("+", " ")));
                }
            }
        }
        return order;
    }

    /** The app-pay response for the paid order: its trade number and amount, as sent (in biz_content or flat). */
    private static String paidResponse(Map<String, String> order) {
        try {
            String bizContent = order.get("biz_content");
            JSONObject biz = TextUtils.isEmpty(bizContent) ? new JSONObject() : new JSONObject(bizContent);
            JSONObject response = new JSONObject()
                    .put("code", "10000")
                    .put("msg", "Success")
                    .put("app_id", order.get("app_id"))
                    .put("out_trade_no", biz.optString("out_trade_no", order.get("out_trade_no")))
                    .put("total_amount", biz.optString("total_amount", order.get("total_amount")));
            return new JSONObject().put("alipay_trade_app_pay_response", response)
                    .put("sign_type", order.get("sign_type")).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
