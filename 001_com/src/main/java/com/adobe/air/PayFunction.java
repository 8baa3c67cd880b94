package com.adobe.air;

import com.talvinix.vvsdk.event.BaseReceiver;
import com.talvinix.vvsdk.event.SDKEventKey;
import com.talvinix.vvsdk.open.GameParamInfo;
import com.talvinix.vvsdk.open.PayInfo;
import com.talvinix.vvsdk.open.SDKParamKey;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.session.AccountManager;
import com.tormevex.sdk.open.SQPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * AS层调用SDK：动作转给SQPlatform；SDK事件以事件号（SDKEventKey）为code派发回AS层，
 * level为{"params":[事件参数]}，登录成功另带userId与token。
 * 参数名与PayInfo、UserExtraData的字段同名。
 */
public class PayFunction extends BaseFunction
{
	private final BaseReceiver mReceiver = new BaseReceiver()
	{
		@Override
		protected boolean handle(int id, Object... args)
		{
			// 1000以上为SDK内部事件
			if (id >= 1000)
				return false;
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("params", new ArrayList<Object>(Arrays.asList(args)));
			if (id == SDKEventKey.ON_LOGIN_SUCC && AccountManager.hasCurrentAccount())
			{
				data.put("userId", String.valueOf(AccountManager.getCurrentAccount().getUserId()));
				data.put("token", AccountManager.getCurrentAccount().getToken());
			}
			disPatchEventWithParams(String.valueOf(id), data);
			return true;
		}
	};

	void dispose()
	{
		mReceiver.detach();
	}

	@Override
	protected String sdkInitializeWithParams(HashMap<String, Object> params)
	{
		SDKParams sdkParams = new SDKParams();
		if (params != null && params.containsKey("appId"))
		{
			GameParamInfo gameParams = new GameParamInfo();
			gameParams.setAppId(string(params, "appId"));
			gameParams.setAppKey(string(params, "appKey"));
			sdkParams.put(SDKParamKey.GAME_PARAMS, gameParams);
		}
		SQPlatform.defaultSdk().initSdk(mActivity, sdkParams);
		return null;
	}

	@Override
	protected String sdkLogin(HashMap<String, Object> params)
	{
		SQPlatform.defaultSdk().login(mActivity, new SDKParams());
		return null;
	}

	@Override
	protected String sdkLogout(HashMap<String, Object> params)
	{
		SQPlatform.defaultSdk().logout(mActivity, new SDKParams());
		return null;
	}

	@Override
	protected String sdkSetRoleWithParams(HashMap<String, Object> params)
	{
		SQPlatform.defaultSdk().submitRoleData(mActivity, new SDKParams(SDKParamKey.EXTRA_INFO, roleData(params)));
		return null;
	}

	@Override
	protected String sdkCreateRole(HashMap<String, Object> params)
	{
		// 创建角色
		UserExtraData data = roleData(params);
		data.setDataType(1);
		SQPlatform.defaultSdk().submitRoleData(mActivity, new SDKParams(SDKParamKey.EXTRA_INFO, data));
		return null;
	}

	@Override
	protected String sdkPayWithParams(HashMap<String, Object> params)
	{
		PayInfo payInfo = new PayInfo();
		payInfo.setOrderID(string(params, "orderID"));
		payInfo.setPrice(number(params, "price"));
		payInfo.setProductId(string(params, "productId"));
		payInfo.setProductName(string(params, "productName"));
		payInfo.setProductDesc(string(params, "productDesc"));
		payInfo.setServerId(string(params, "serverId"));
		payInfo.setServerName(string(params, "serverName"));
		payInfo.setRoleId(string(params, "roleId"));
		payInfo.setRoleName(string(params, "roleName"));
		payInfo.setExtension(string(params, "extension"));
		payInfo.setPayNotifyUrl(string(params, "payNotifyUrl"));
		SQPlatform.defaultSdk().pay(mActivity, new SDKParams(SDKParamKey.PAY_INFO, payInfo));
		return null;
	}

	@Override
	protected String sdkExitGame(HashMap<String, Object> params)
	{
		// 带角色数据时SDK在退出时上报角色下线
		SDKParams sdkParams = new SDKParams();
		if (params != null && params.containsKey("roleID"))
			sdkParams.put(SDKParamKey.EXTRA_INFO, roleData(params));
		SQPlatform.defaultSdk().exit(mActivity, sdkParams);
		return null;
	}

	// 客服
	@Override
	protected String openTempSession(HashMap<String, Object> params)
	{
		SQPlatform.defaultSdk().showServiceCenter(mActivity);
		return null;
	}

	// 提问：客服中心
	@Override
	protected String openQuestion(HashMap<String, Object> params)
	{
		SQPlatform.defaultSdk().showServiceCenter(mActivity);
		return null;
	}

	// SVIP：用户中心
	@Override
	protected String openSVIP(HashMap<String, Object> params)
	{
		SQPlatform.defaultSdk().showUserCenter(mActivity);
		return null;
	}

	// 实名认证：用户中心
	@Override
	protected String openRenZheng(HashMap<String, Object> params)
	{
		SQPlatform.defaultSdk().showUserCenter(mActivity);
		return null;
	}

	private static UserExtraData roleData(HashMap<String, Object> params)
	{
		UserExtraData data = new UserExtraData();
		if (string(params, "dataType") != null)
			data.setDataType(number(params, "dataType"));
		data.setRoleID(string(params, "roleID"));
		data.setRoleName(string(params, "roleName"));
		data.setRoleLevel(string(params, "roleLevel"));
		data.setServerID(string(params, "serverID"));
		data.setServerName(string(params, "serverName"));
		data.setMoneyNum(number(params, "moneyNum"));
		return data;
	}

	private static String string(HashMap<String, Object> params, String key)
	{
		Object value = params == null ? null : params.get(key);
		return value == null ? null : String.valueOf(value);
	}

	private static int number(HashMap<String, Object> params, String key)
	{
		String value = string(params, key);
		return value == null ? 0 : (int) Double.parseDouble(value);
	}
}
