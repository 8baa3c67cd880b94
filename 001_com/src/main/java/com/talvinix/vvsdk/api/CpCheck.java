/*
 * Records which integration calls a host game makes, as a fixed checklist, and only does so when
 * the package named in init() is installed. init() must run first. It deletes and recreates the
 * two files, decides enabled, and checks the app id and secret key. Each later hook returns early
 * unless enabled is true and infoFile exists; otherwise it appends a line to infoFile and sets its
 * checklist entry. writeReport() turns the shared checkItems map into an HTML-like report in
 * resultFile. Every public method is synchronized on the singleton, so the map and the file writes
 * are serialized.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.DeviceUtils;
import com.talvinix.vvsdk.util.FileUtils;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.open.UserExtraData;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * cp接入检查工具
 * 
 */
public class CpCheck {

	/**
	 * Eager singleton: the constructor runs when the class loads, so AppUtils2.getVvDir() is
	 * called at that moment.
	 */
	private static CpCheck instance = new CpCheck();

	/**
	 * 是否安装了cp检查工具(com.talvinix.vvsdk.cpcheck)
	 */
	private boolean enabled = false;

	/**
	 * cp接入流程的记录
	 */
	private File infoFile;

	/**
	 * 配置参数或调用逻辑导致的错误
	 */
	private File resultFile;

	/**
	 * 审核检查项
	 */
	private Map<String, String> checkItems;

	public static CpCheck getInstance() {
		return instance;
	}

	private CpCheck() {
		// Only File objects are built here; the files themselves are created in init().
		infoFile = new File(AppUtils2.getVvDir(), "cpCheckInfo.txt");
		resultFile = new File(AppUtils2.getVvDir(), "cpCheckResult.txt");

		// 有序集合,记录接入项是否通过
		checkItems = new TreeMap<String, String>();
		// TreeMap sorts keys by String natural order (UTF-16 code units), not insertion order, so
		// the report follows that order. Every item starts as exactly "NO", the value
		// writeReport() treats as never called.
		checkItems.put("初始化(必接)", "NO");
		checkItems.put("登录(必接)", "NO");
		checkItems.put("支付(必接)", "NO");
		checkItems.put("提交角色数据(必接)[进入游戏]", "NO");
		checkItems.put("提交角色数据(必接)[等级提升]", "NO");
		checkItems.put("提交角色数据(必接)[退出游戏]", "NO");
		checkItems.put("退出(必接)", "NO");
		checkItems.put("接收权限申请结果(必接)", "NO");
		checkItems.put("注销(选接)", "NO");
		checkItems.put("显示用户中心(选接)", "NO");
	}

	/**
	 * sdk.init()方法调用时调用.
	 */
	public synchronized void init() {
		// Recomputed on every init() call, so installing or removing the checker package takes
		// effect at the next init.
		enabled = AppUtils2.isPackageInstalled("com.talvinix.vvsdk.cpcheck");

		// Files from an earlier run are removed even when disabled, so no stale log or report
		// survives.
		if (infoFile.exists()) {
			infoFile.delete();
		}
		if (resultFile.exists()) {
			resultFile.delete();
		}

		// When disabled the files stay absent, so the exists() guards in the other hooks also
		// fail.
		if (!enabled) {
			return;
		}

		try {
			infoFile.createNewFile();
			resultFile.createNewFile();
			// The third argument true appends, so the log grows line by line for the session.
			FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了init()"), true);
			// 检查初始化参数
			if (TextUtils.isEmpty(CommonParams.getAppId())
					|| TextUtils.isEmpty(CommonParams.getSecretKey())) {
				// The failure text replaces "NO", so writeReport() prints it as a normal line, not
				// in red.
				checkItems.put("初始化(必接)", "审核不通过:appId和appSign(即appKey)参数不能为空,请检查!");
			} else {
				checkItems.put("初始化(必接)", "OK");
			}
		} catch (IOException e) {
			// If createNewFile throws, the log write and the parameter check are skipped and the
			// init item keeps its previous value.
			e.printStackTrace();
		}
	}

	/**
	 * 记录login()调用
	 */
	public synchronized void login() {
		if (!enabled) {
			return;
		}
		// infoFile exists only after a successful init() while enabled.
		if (!infoFile.exists()) {
			return;
		}

		FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了login()"), true);
		checkItems.put("登录(必接)", "OK");
	}

	/**
	 * 记录pay()调用
	 * @param requestPayResult 支付参数检查是否通过
	 */
	public synchronized void onPay(boolean requestPayResult) {
		if (!enabled) {
			return;
		}
		if (!infoFile.exists()) {
			return;
		}

		FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了pay()"), true);
		// The last call wins: a later true overwrites an earlier failure text with OK, and a later
		// false overwrites OK.
		if (requestPayResult) {
			checkItems.put("支付(必接)", "OK");
		} else {
			checkItems.put("支付(必接)", "支付参数检查不通过");
		}
	}

	/**
	 * 记录角色数据的提交
	 * @param data 提交的角色数据
	 */
	public synchronized void onSubmitRoleData(UserExtraData data) {
		if (!enabled) {
			return;
		}
		if (!infoFile.exists()) {
			return;
		}

		// data must be non-null because getDataType() is called on it. Types 2, 3 and 4 each mark
		// one item. Any other type, for example 1, is only logged and marks nothing.
		if (data.getDataType() == 2) {
			checkItems.put("提交角色数据(必接)[进入游戏]", "OK");
			FileUtils.writeFile(infoFile.getAbsolutePath(),
					tagWithDeviceInfo("调用了submitRoleData():TYPE_ENTER_GAME"), true);
		} else if (data.getDataType() == 3) {
			checkItems.put("提交角色数据(必接)[等级提升]", "OK");
			FileUtils.writeFile(infoFile.getAbsolutePath(),
					tagWithDeviceInfo("调用了submitRoleData():TYPE_LEVEL_UP"), true);
		} else if (data.getDataType() == 4) {
			checkItems.put("提交角色数据(必接)[退出游戏]", "OK");
			FileUtils.writeFile(infoFile.getAbsolutePath(),
					tagWithDeviceInfo("调用了submitRoleData():TYPE_EXIT_GAME"), true);
		} else {
			FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了submitRoleData() dataType:"
					+ data.getDataType()), true);
		}

	}

	/**
	 * 记录logout()调用
	 */
	public synchronized void logout() {
		if (!enabled) {
			return;
		}
		if (!infoFile.exists()) {
			return;
		}

		FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了logout()"), true);
		checkItems.put("注销(选接)", "OK");
	}

	/**
	 * 记录exit()调用
	 */
	public synchronized void exit() {
		if (!enabled) {
			return;
		}
		if (!infoFile.exists()) {
			return;
		}

		FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了exit()"), true);
		checkItems.put("退出(必接)", "OK");
	}

	/**
	 * cp在onRequestPermissionResult()回调时调用
	 */
	public synchronized void onRequestPermissionResult() {
		if (!enabled) {
			return;
		}
		if (!infoFile.exists()) {
			return;
		}

		FileUtils.writeFile(infoFile.getAbsolutePath(),
				tagWithDeviceInfo("调用了onRequestPermissionResult()"), true);
		checkItems.put("接收权限申请结果(必接)", "OK");
	}

	/**
	 * 记录showUserCenter()调用
	 */
	public synchronized void onShowUserCenter() {
		if (!enabled) {
			return;
		}
		if (!infoFile.exists()) {
			return;
		}

		FileUtils.writeFile(infoFile.getAbsolutePath(), tagWithDeviceInfo("调用了showUserCenter()"),
				true);
		checkItems.put("显示用户中心(选接)", "OK");
	}

	/**
	 * 给日志附加设备信息
	 * @param info 日志内容
	 * @return 附加后的一行日志
	 */
	private synchronized String tagWithDeviceInfo(String info) {
		// Produces one log line, for example "调用了login() " followed by the DeviceUtils.getMcId()
		// value and a newline.
		return info + " " + DeviceUtils.getMcId() + "\n";
	}

	/**
	 * 把检查结果写入文件
	 */
	public synchronized void writeReport() {
		if (!enabled) {
			return;
		}
		// The report is only written after init() has recreated resultFile.
		if (!resultFile.exists()) {
			return;
		}

		try {
			StringBuffer checkResult = new StringBuffer();

			// 检查support-v4库中的ActivityCompat.requestPermissions方法
			String v4Status = "";
			// Probes by reflection, so the SDK has no compile-time dependency on support-v4.
			// ClassNotFoundException means the class is absent. NoSuchMethodException means the
			// class exists but lacks requestPermissions(Activity, String[], int).
			try {
				Class<?> activityCompatClass = Class.forName("android.support.v4.app.ActivityCompat");
				activityCompatClass.getMethod("requestPermissions",
						Activity.class, String[].class, int.class);
				Logger.info("找到了android.support.v4.app.ActivityCompat.requestPermissions方法");
				v4Status = "support-v4库:" + "OK";
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Logger.error("没找到ActivityCompat --> v4包不存在或版本过低");
				v4Status = "support-v4库:" + "<font color=\"red\"> 没找到ActivityCompat,v4库不存在或版本过低</font>";
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Logger.error("没找到ActivityCompat的requestPermissions方法 --> v4包版本过低");
				v4Status = "support-v4库:"
						+ "<font color=\"red\"> 没找到ActivityCompat的requestPermissions方法 --> v4库版本过低</font>";
			}

			// The game-info header and the v4 status are only added when an Application is
			// available.
			if (ActivityTracker.getApplication() != null) {
				checkResult
						.append("游戏信息: "
								+ AppUtils2.getAppName()
								+ "<br/> versionName:"
								+ AppUtils2.getVersionName()
								+ "<br/> versionCode:"
								+ AppUtils2.getVersionCode()
								+ "<br/> targetSdkVersion(必须大于等于14,尽可能小于等于22):"
								+ AppUtils2.getTargetSdkVersion() + "<br/>" + v4Status + "<br/>");
			}

			for (Map.Entry<String, String> item : checkItems.entrySet()) {
				if ("NO".equals(item.getValue())) {
					String keyString = item.getKey(), valueString = item.getValue();
					// This item gets a hint text instead of the bare "NO".
					if (keyString.equals("接收权限申请结果(必接)")) {
						valueString = "没有检测到调用,麻烦在安卓6.0+机器运行(先在设置中关闭掉存储权限)";
					}
					checkResult.append("<font color=\"red\"> " + keyString + "--->" + valueString
							+ "</font><br/>");
				} else {
					checkResult.append(item.getKey() + "--->" + item.getValue() + "<br/>");
				}
			}

			// Overwrites, so each call replaces the previous report with the current checklist
			// state.
			FileUtils.writeFileOverwrite(resultFile.getAbsolutePath(), checkResult.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
