package com.bramelio.plugin.utils;

import android.app.Activity;
import android.content.Context;

import com.bramelio.plugin.log.LogUtils;

/**
 * 调试模式下输出界面与启动参数
 */
public class DebugUtils {

    private final Context context;

    private DebugUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DebugUtils getInstance(Context context) {
        return new DebugUtils(context);
    }

    public void inspect(Activity activity) {
        LogUtils.debug(context.getPackageName() + " 启动 " + activity.getLocalClassName()
                + " 参数: " + (activity.getIntent() == null ? null : activity.getIntent().getExtras()));
    }
}
