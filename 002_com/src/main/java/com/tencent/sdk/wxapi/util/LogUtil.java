package com.tencent.sdk.wxapi.util;

import android.util.Log;

/**
 * 日志
 */
public final class LogUtil {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
