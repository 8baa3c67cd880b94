package com.privatra.pay.utils;

import android.content.Context;

/**
 * 
 * 获取资源ID工具类
 * 
 */
public class ResourceUtil {

	/**
	 * 根据资源名称获取布局id
	 * @param context
	 * @param resourceName
	 * @return
	 */
	public static int getLayoutId(Context context, String resourceName) {
		// Resolves the name in the app's own package at run time; getIdentifier returns 0 when
		// nothing matches, so a 0 result means the resource is missing.
		return context.getResources().getIdentifier(resourceName, "layout", context.getPackageName());
	}
	
	/**
	 * 根据资源名称获取字符串id
	 * @param context
	 * @param resourceName
	 * @return
	 */
	public static int getStringId(Context context, String resourceName) {
		// Same lookup for string resources; 0 means not found.
		return context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
	}
	
	/**
	 * 根据资源名称获取drawable id
	 * @param context
	 * @param resourceName
	 * @return
	 */
	public static int getDrawableId(Context context,String resourceName) {
		return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
	}
	
	/**
	 * 根据资源名称获取style id
	 * @param context
	 * @param resourceName
	 * @return
	 */
	public static int getStyleId(Context context, String resourceName) {
		return context.getResources().getIdentifier(resourceName, "style", context.getPackageName());
	}
	
	/**
	 * 根据资源名称获取id
	 * @param context
	 * @param resourceName
	 * @return
	 */
	public static int getId(Context context, String resourceName) {
		return context.getResources().getIdentifier(resourceName, "id", context.getPackageName());
	}
	
	/**
	 * 根据资源名称获取color id
	 * @param context
	 * @param resourceName
	 * @return
	 */
	public static int getColorId(Context context, String resourceName) {
		return context.getResources().getIdentifier(resourceName, "color", context.getPackageName());
	}
}
