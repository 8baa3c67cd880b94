/*
 * Checks the host app's environment. It confirms the manifest requests three network permissions,
 * and it detects which payment SDKs are linked in by loading one known class of each with
 * Class.forName. For every SDK not found, the matching flag on the ChannelManager instance is set
 * to false. It can also look up installed messaging clients through PackageManager.
 */
package com.bramelio.plugin.env;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bramelio.plugin.core.type.PayChannel;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.channel.ChannelManager;
import com.bramelio.plugin.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class AppEnvironmentChecker {
	/**
	 * Permissions the app must request. hasRequiredPermissions needs every entry to be present.
	 */
	private ArrayList isNoOfPermissions;
	private ArrayList noOfPermissionList;

	public AppEnvironmentChecker() {
		isNoOfPermissions = new ArrayList();
		isNoOfPermissions.add("android.permission.INTERNET");
		isNoOfPermissions.add("android.permission.ACCESS_NETWORK_STATE");
		isNoOfPermissions.add("android.permission.ACCESS_WIFI_STATE");
		noOfPermissionList = new ArrayList();
	}

	public static AppEnvironmentChecker getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public final boolean hasRequiredPermissions(Context context) {
		try {
			PackageManager localPackageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			// 4096 is PackageManager.GET_PERMISSIONS, which fills requestedPermissions. If the app
			// requests no permissions that array is null, the loop throws, and the catch returns
			// false.
			PackageInfo localPackageInfo = localPackageManager.getPackageInfo(packageName, 4096);
			String[] arrayOfRequestPermission = localPackageInfo.requestedPermissions;
			int permissionCount = 0;
			// The match ignores case, and the break counts each required permission at most once.
			// The check passes only when the count equals the list size, so all three must be
			// found.
			for (String s : (ArrayList<String>) isNoOfPermissions) {
				for (String requestPermission : arrayOfRequestPermission) {
					if (requestPermission.equalsIgnoreCase(s)) {
						permissionCount++;
						break;
					}
				}
			}

			if (permissionCount != isNoOfPermissions.size()) {
				return false;
			}

		} catch (Exception e) {
			LogUtils.logError(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Each missing SDK has its channel marked unavailable; flags are only set to false here, never
	 * back to true. The result is false only when channelCode names a missing channel. For
	 * example, the Alipay code with no Alipay class gives false, while the same code with the
	 * class present gives true.
	 */
	public static boolean updateChannelAvailability(String channelCode) {
		boolean isCheckedOK = true;
		boolean isDefault = false;
		ChannelManager channelManager = ChannelManager.getInstance();
		if (StringUtils.isBlank(channelCode)) {
			isDefault = true;
		}

		if (!isAlipayInstalled()) {
			channelManager.setAlipayAvailable(false);
			if (StringUtils.isEquals(PayChannel.ALIPAY.getCode(), channelCode)) {
				isCheckedOK = false;
			}
		}

		if (!isBaiduPayInstalled()) {
			channelManager.setBaiduPayAvailable(false);
			if (StringUtils.isEquals(PayChannel.BAIDU_PAY.getCode(), channelCode)) {
				isCheckedOK = false;
			}
		}

		if (!isQqWapPayAvailable()) {
			channelManager.setQqPayAvailable(false);
			if (StringUtils.isEquals(PayChannel.QQ_PAY.getCode(), channelCode)) {
				isCheckedOK = false;
			}
		}

		if (!isUnionPayAvailable()) {
			channelManager.setUnionPayAvailable(false);
			if (StringUtils.isEquals(PayChannel.UPMP.getCode(), channelCode)) {
				isCheckedOK = false;
			}
		}

		// A blank channelCode means no channel was chosen, so the flags are updated but the call
		// always succeeds.
		if (isDefault) {
			return true;
		}
		return isCheckedOK;
	}

	/**
	 * Only ClassNotFoundException is treated as absent; the other three SDK probes below follow
	 * the same pattern.
	 */
	private static boolean isAlipayInstalled() {
		try {
			Class.forName("com.alipay.sdk.app.PayTask");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	private static boolean isBaiduPayInstalled() {
		try {
			Class.forName("com.baidu.paysdk.api.BaiduPay");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	private static boolean isQqWapPayAvailable() {
		try {
			Class.forName("com.bramelio.plugin.inner_plugin.qqwp.activity.QQWapPayActivity");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	private static boolean isUnionPayAvailable() {
		try {
			Class.forName("com.unionpay.UPPayAssistEx");
		} catch (ClassNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 微信客户端检测
	 * 
	 */
	public static boolean isWechatInstalled(Context context) {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}

		if (packageInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * qq客户端检测
	 * 
	 */
	public static boolean isQqInstalled(Context context) {
		// Scans every installed package and returns on the first case-insensitive name match.
		List pinfo = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (((PackageInfo) pinfo.get(i)).packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
				LogUtils.log("已安装QQ客户端");
				return true;
			}
		}
		return false;
	}

}
