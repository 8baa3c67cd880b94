/*
 * Resolves server URLs for Env.mode: API and backup addresses come from native content loaded once
 * at class init, and the exception-sync address is a fixed literal per mode. Each getter reads the
 * mode at call time.
 */
package com.bramelio.plugin.core;

import android.util.Log;

import com.bramelio.plugin.utils.NativeUtils;

/**
 * sdk服务器地址
 * 
 */
public final class ServerAddress {
	
	private static final String ISU;

	private static final String ISPU;
	
	private static final String ISTU;
	
	private static final String ISVZTU;
	
	private static final String IU;
	
	private static final String ITU;
	
	static {
		String tmpISU = "";
		String tmpISPU = "";
		String tmpISTU = "";
		String tmpISVZTU = "";
		String tmpIU = "";
		String tmpITU = "";
		// On any failure the error is logged and all six values stay empty, so the API and backup
		// getters then return empty strings.
		try {
			System.loadLibrary("plugin_phone");
			tmpISU = NativeUtils.getContent("ISU");
			tmpISPU = NativeUtils.getContent("ISPU");
			tmpISTU = NativeUtils.getContent("ISTU");
			tmpISVZTU = NativeUtils.getContent("ISVZTU");
			tmpIU = NativeUtils.getContent("IU");
			tmpITU = NativeUtils.getContent("ITU");
		} catch (Throwable tr) {
			Log.e("plugin error", "获取服务器地址失败");
		}
		ISU = tmpISU;
		ISPU = tmpISPU;
		ISTU = tmpISTU;
		ISVZTU = tmpISVZTU;
		IU = tmpIU;
		ITU = tmpITU;
	}

	public static String getApiUrl() {
		String url = "";
		// Modes 0 to 3 each get their own value; any other mode falls back to the mode 0 address.
		switch (Env.mode) {
		case 0:
			url = ISU;
			break;
		case 1:
			url = ISPU;
			break;
		case 2:
			url = ISTU;
			break;
		case 3:
			url = ISVZTU;
			break;
		default:
			url = ISU;
		}
		return url;
	}

	public static String getSyncExceptionUrl() {
		String url = "";
		// Modes 2 and 3 share one endpoint; unknown modes reuse the mode 0 one.
		switch (Env.mode) {
		case 0:
			url = "https://main.host.example/sdk/syncException";
			break;
		case 1:
			url = "https://main.host.example/api_release/sdk/syncException";
			break;
		case 2:
		case 3:
			url = "https://alt.host.example/api/payment/sdk/syncException";
			break;
		default:
			url = "https://main.host.example/sdk/syncException";
		}
		return url;
	}

	public static String getBackupUrl() {
		String url = "";
		// Modes 0 and 1 share IU, modes 2 and 3 share ITU, and unknown modes use IU.
		switch (Env.mode) {
		case 0:
			url = IU;
			break;
		case 1:
			url = IU;
			break;
		case 2:
			url = ITU;
			break;
		case 3:
			url = ITU;
			break;
		default:
			url = IU;
		}
		return url;
	}

}
