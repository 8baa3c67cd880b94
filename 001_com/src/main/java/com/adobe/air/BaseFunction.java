/*
 * Takes a JSON command from the AIR side and parses it into an action name and a params map. It
 * hands the params to the abstract SDK handler for that action and wraps the handler's string
 * result as the return value. Each call stores the context and activity, which the toast helpers
 * and disPatchEventWithParams use later. Until the first call, events are dropped.
 */
package com.adobe.air;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rallerel.sdkutils.Hashon;

import java.util.HashMap;

public abstract class BaseFunction implements FREFunction
{
	private static final String TAG = "BaseFunction";
	protected Activity mActivity;
	protected FREContext mFREContext;

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// These fields are overwritten on every call, so the helpers use the context of the most
		// recent call.
		mFREContext = context;
		mActivity = context.getActivity();

		FREObject ret = null;
		try
		{
			// Only the first argument is read. For example,
			// {"action":"pay_function_login","params":{...}} routes to sdkLogin. A missing params
			// entry passes null to the handler.
			String json = (args[0] == null) ? null : args[0].getAsString();
			Log.d(TAG, "call: json params is:"+json);
			Hashon hashone = new Hashon();
			HashMap<String, Object> obj = hashone.fromJson(json);
			// Input that fails to parse or has no action returns null before any handler is
			// called.
			if (obj == null || !obj.containsKey("action"))
				return null;
			String action = (String) obj.get("action");
			HashMap<String, Object> params = (HashMap<String, Object>) obj
					.get("params");
			Log.d(TAG, "call: after json parse, action is:"+action+" ,params is :"+params);
			String results = null;

			if ("pay_function_init".equals(action))
				results = sdkInitializeWithParams(params);
			else if ("pay_function_login".equals(action))
				results = sdkLogin(params);
			else if ("pay_function_logout".equals(action))
				results = sdkLogout(params);
			else if ("pay_function_set_role_data".equals(action))
				results = sdkSetRoleWithParams(params);
			else if ("pay_function_create_role".equals(action))
				results = sdkCreateRole(params);
			else if ("pay_function_pay".equals(action))
				results = sdkPayWithParams(params);
			else if ("showToast".equals(action))
				results = showToast(params);
			else if ("pay_function_exit".equals(action))
				results = sdkExitGame(params);
			else if ("open_kefu".equals(action))
				results = openTempSession(params);
			else if ("open_tiwen".equals(action))
				results = openQuestion(params);
			else if ("open_svip".equals(action))
				results = openSVIP(params);
			else if ("open_renzheng".equals(action))
				results = openRenZheng(params);
			else
			{
				// Unknown actions are only logged; results stays null, so the call returns null.
				Log.e(TAG, "unkonw action, please check!, action is " + action);
			}

			ret = (results == null) ? null : FREObject.newObject(results);
		}
		catch (Exception e)
		{
			// Any exception, such as a failed cast or a failed FREObject creation, is printed and
			// null is returned.
			e.printStackTrace();
		}
		return ret;
	}

	protected abstract String sdkInitializeWithParams(
			HashMap<String, Object> params);

	protected abstract String sdkLogin(HashMap<String, Object> params);

	protected abstract String sdkLogout(HashMap<String, Object> params);

	protected abstract String sdkSetRoleWithParams(HashMap<String, Object> params);

	protected abstract String sdkCreateRole(HashMap<String, Object> params);

	protected abstract String sdkPayWithParams(HashMap<String, Object> params);
	protected abstract String sdkExitGame(HashMap<String, Object> params);
	protected abstract String openTempSession(HashMap<String, Object> params);
	protected abstract String openQuestion(HashMap<String, Object> params);
	protected abstract String openSVIP(HashMap<String, Object> params);
	protected abstract String openRenZheng(HashMap<String, Object> params);

	/**
	 * Handles the showToast action by showing the params "msg" entry as a long toast. Returning
	 * null gives the AIR caller no result.
	 */
	protected String showToast(HashMap<String, Object> params) {
		Toast toast = Toast.makeText( mActivity.getApplicationContext(), (String)params.get("msg"), Toast.LENGTH_LONG);
		toast.show();
		return null;
	}
	
	protected String showToast(String str) {
		Toast toast = Toast.makeText( mActivity.getApplicationContext(), str, Toast.LENGTH_LONG);
		toast.show();
		return null;
	}

	public void disPatchEventWithParams(String eventCode,
			HashMap<String, Object> params)
	{
		// Nothing is sent if no call has set the context yet or the event code is null or empty.
		// Otherwise params is converted by Hashon and sent asynchronously.
		if (mFREContext == null || eventCode == null || eventCode.isEmpty())
			return;

		Hashon h = new Hashon();
		mFREContext.dispatchStatusEventAsync(eventCode, h.fromHashMap(params));
		Log.e(TAG, "dispatch event , actioncode is :" + eventCode+" ,"+params.toString());
	}
}
