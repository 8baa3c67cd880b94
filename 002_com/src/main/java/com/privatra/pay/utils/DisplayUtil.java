package com.privatra.pay.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtil {

	public static int dip2Px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
