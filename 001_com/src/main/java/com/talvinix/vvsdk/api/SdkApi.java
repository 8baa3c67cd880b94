/*
 * Operations a channel implementation exposes to the game. Except for onCreate and
 * onRequestPermissionsResult, each takes the current Activity and an SDKParams.
 */
package com.talvinix.vvsdk.api;

import android.app.Activity;

import com.talvinix.vvsdk.open.SDKParams;

/**
 * CP调用渠道sdk的统一接口
 */
public interface SdkApi {

	/**
	 * The only method that receives an Activity alone, with no SDKParams.
	 */
	public abstract void onCreate(Activity Params);
	/**
	 * 初始化sdk项目
	 */
	void init(Activity activity, SDKParams sdkListener);

	/**
	 * 权限申请结果回调
	 */
	void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults);

	/**
	 * 登录
	 * 
	 * @param activity
	 *            活动实例
	 * @param sdkListener
	 *            参数
	 */
	void login(Activity activity, SDKParams sdkListener);

	/**
	 * 支付
	 */
	void pay(Activity activity, SDKParams sdkListener);

	/**
	 * 提交角色数据
	 */
	void submitRoleData(Activity activity, SDKParams sdkListener);

	/**
	 * 退出
	 */
	void exit(Activity activity, SDKParams sdkListener);

	/**
	 * Same parameters as exit(); the interface does not separate their meaning.
	 */
	void exit2(Activity activity, SDKParams sdkListener);
	
	
}
