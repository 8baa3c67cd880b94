/*
 * Holds one process-wide debug switch, false until some caller assigns it.
 */
package com.bramelio.plugin.core;

/**
 * 调试配置
 * 
 */
public final class Debug {
	
	public static boolean enabled;

}
