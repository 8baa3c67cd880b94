// Stand-in for UnionPay's payment control entry com.unionpay.UPPayAssistEx (shipped only in UnionPay's own SDK
// zip). There is no UnionPay control here: the payment is left unpaid, answered to the calling activity's
// onActivityResult as the control does, with extra pay_result "cancel" ("fail" for an empty tn).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;
    private static final int REQUEST_CODE = 10;

    /** Opens the payment control for order {@code tn} ({@code mode} "00" production, "01" test). */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!(context instanceof Activity)) {
            return PLUGIN_NOT_FOUND;
        }
        final Activity activity = (Activity) context;
        final Intent data = new Intent();
        data.putExtra("pay_result", TextUtils.isEmpty(tn) ? "fail" : "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try { // the control's answer, as onActivityResult delivers it
                    Method result = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return PLUGIN_VALID;
    }
}
