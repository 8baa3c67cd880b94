/*
 * Helpers for URL query strings. They take the part after the first '?', split it into a
 * key-sorted map, and join a map back into "k=v&k=v", optionally URL-encoding each part. Parsing
 * does no URL decoding.
 */
package com.talvinix.vvsdk.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class UrlUtil {

	/*
	 * 取查询字符串query,不带?之类
	 * e.g. http://www.sina.com.cn?ie=utf-8&oe=gb2312
	 * return: ie=utf-8&oe=gb2312
	 */
	public static String getQuery(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		url = url.trim();
		// Only the first '?' counts, so "a?x=1?y=2" returns "x=1?y=2".
		int start = url.indexOf("?");
		if (start == -1) {
			return "";			
		}

		if (url.length() == start) {
			return "";
		}

		return url.substring(start + 1);
	}
	
	public static Map<String, String> parseParams(String query) {
		// TreeMap keeps keys sorted, so a query rebuilt from this map lists its keys
		// alphabetically, not in input order.
		Map<String, String> params = new TreeMap<String, String>();

		if (query == null || query.trim().length() == 0) {
			return params;
		}

		try {
			query = query.trim();
			String[] paras = query.split("[&]");
			for (String para : paras) {
				// Each pair is split on every '=', so "a=1=2" keeps only "1". "a=" and a bare "a"
				// both map to "". The empty pair from "&&" is dropped, and a repeated key keeps
				// its last value.
				String[] p = para.split("[=]");
				if (p.length > 1) {
					params.put(p[0], p[1]);
				} else if (!"".equals(p[0])) {
					params.put(p[0], "");
				}
			}
		} catch (Exception e) {
			return params;
		}
		
		return params;
	}

	public static Map<String, String> parseUrlParams(String url) {
		Map<String, String> params = new TreeMap<String, String>();
		
		if (url == null || url.length() == 0) {
			return params;
		}
		
		try {
			url = url.trim();
			int start = url.indexOf("?");
			if (start == -1) {
				return params;
			}
			
			// Uses the same pair splitting as parseParams, applied to the text after the first
			// '?'.
			String[] paras = url.substring(start + 1).split("[&]");
			for (String para : paras) {
				String[] p = para.split("[=]");
				if (p.length > 1) {
					params.put(p[0], p[1]);
				} else if (!"".equals(p[0])) {
					params.put(p[0], "");
				}
			}
		} catch (Exception e) {
			return params;
		}
		
		return params;
	}

	/**
	 * 构建带编码参数的查询字符串
	 *
	 * @param params
	 * @param encode
	 * @return
	 */
	public static String buildEncodedQuery(Map<String, String> params, String encode) {
		String result = "";
		try {
			final StringBuffer query = new StringBuffer();
			for (Object o : params.keySet()) {
				String key = (String) o;
				String value = params.get(key);
				// Pairs with an empty key or value are left out, so {a="", b="2"} builds "b=2".
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}
				key = URLEncoder.encode(key, encode);
				value = URLEncoder.encode(value, encode);

				if (query.length() > 0) {
					query.append("&");
				}
				query.append(key);
				query.append("=");
				query.append(value);
			}
			// result is assigned only after the loop, so an unknown encoding name or a null map
			// returns "" rather than a partial string.
			result = query.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Joins pairs the same way as buildEncodedQuery but without encoding, so any '&' or '=' inside
	 * a value passes through unchanged.
	 */
	public static String buildQuery(Map<String, String> params) {
		String result = "";
		try {
			final StringBuffer query = new StringBuffer();
			for (Object o : params.keySet()) {
				String key = (String) o;
				String value = params.get(key);
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}

				if (query.length() > 0) {
					query.append("&");
				}
				query.append(key);
				query.append("=");
				query.append(value);
			}
			result = query.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
