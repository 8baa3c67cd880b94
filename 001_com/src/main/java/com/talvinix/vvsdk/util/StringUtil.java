package com.talvinix.vvsdk.util;

public class StringUtil {
	
	/**
	 * 判断字符串是否是null或者是空白字符串.
	 * @param str 字符串
	 * @return null或空白为true，否则为false
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Unlike the String overload, this one does not trim, so "  " passed as a CharSequence is not
	 * empty.
	 */
	public static boolean isEmpty(CharSequence charSequence) {
		return charSequence == null || charSequence.length() == 0;
	}
}
