/*
 * Starts activities from any Context. The two short overloads pass no finish and no flags, and the
 * first also passes no extras, then both defer to the full version.
 */
package com.talvinix.vvsdk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtil {

	/**
	 * 启动Activity的便捷方法
	 *
	 * @param context
	 * @param clazz
	 */
	public static void startActivity(Context context, Class<?> clazz) {
		startActivity(context, clazz, null, false, null);
	}

	/**
	 * 启动Activity的便捷方法
	 *
	 * @param context
	 * @param clazz
	 * @param extras
	 */
	public static void startActivity(Context context, Class<?> clazz, final Bundle extras) {
		startActivity(context, clazz, extras, false, null);
	}

	/**
	 * 启动Activity的便捷方法
	 *
	 * @param context
	 * @param clazz
	 * @param extras
	 * @param needFinish
	 */
	public static void startActivity(Context context, final Class<?> clazz, final Bundle extras, boolean needFinish,
									 Integer[] flags) {
		Intent intent = new Intent(context, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}

		// Null entries in flags are skipped, so an array such as {FLAG_ACTIVITY_CLEAR_TOP, null}
		// adds only the first flag.
		if (flags!=null){
			for (Integer flag : flags) {
				if (flag!=null){
					intent.addFlags(flag);
				}
			}
		}

		if (context instanceof Application) {
			// Application 上下文启动, 需要设置 FLAG_ACTIVITY_NEW_TASK 标签
			Logger.error("添加 FLAG_ACTIVITY_NEW_TASK 标签");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// The activity finishes only after the new one has been requested, and only when the
		// context is an Activity. For any other context needFinish has no effect.
		if (needFinish && context instanceof Activity) {
			((Activity) context).finish();
		}

	}
}
