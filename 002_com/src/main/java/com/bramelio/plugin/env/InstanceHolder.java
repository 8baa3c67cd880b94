package com.bramelio.plugin.env;

final class InstanceHolder {

	/**
	 * 环境检测单例
	 */
	static final AppEnvironmentChecker INSTANCE = new AppEnvironmentChecker();

}
