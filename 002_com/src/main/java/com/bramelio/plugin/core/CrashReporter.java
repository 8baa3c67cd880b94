package com.bramelio.plugin.core;

import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.utils.HttpUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * sdk异常上报：异常堆栈经RSA加密后上报到异常同步地址
 * 
 */
public final class CrashReporter {

	public static void report(Throwable tr) {
		StringWriter trace = new StringWriter();
		tr.printStackTrace(new PrintWriter(trace));
		new Thread(new EncryptTask(trace.toString())).start();
	}

	static void report(String encrypted) {
		if (encrypted == null) {
			return;
		}
		String response = HttpUtils.sendRequest(ServerAddress.getSyncExceptionUrl(), encrypted);
		LogUtils.debug("异常上报结果: " + response);
	}

}
