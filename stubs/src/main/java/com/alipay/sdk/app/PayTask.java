// Stand-in for Alipay's payment SDK class com.alipay.sdk.app.PayTask (served only as an .aar, not on this
// classpath). There is no Alipay client or cashier here: every order is left unpaid, answered as the user
// leaving the cashier (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the signed order string ({@code k=v&...}, values url-encoded); blocks, so call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        Map<String, String> order = parse(orderInfo);
        if (activity == null || order.isEmpty()) {
            put(result, "4000", "订单参数错误", "");
        } else {
            put(result, "6001", "用户中途取消", "");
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
}
