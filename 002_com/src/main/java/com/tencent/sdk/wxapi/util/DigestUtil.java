package com.tencent.sdk.wxapi.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public final class DigestUtil {

	/**
	 * MD5摘要，小写十六进制
	 */
	public static String digest(byte[] data) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(md5.length * 2);
			for (byte b : md5) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
