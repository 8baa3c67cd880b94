package com.bramelio.plugin.core;

/**
 * sdk连接类型环境配置
 * 
 */
public final class Env {
	
	// 环境类型标记
	public static int mode;

}
