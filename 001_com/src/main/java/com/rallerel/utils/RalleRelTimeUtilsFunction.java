/*
 * Serves a time query from the ActionScript side of an AIR native extension. call receives one
 * JSON string, parses it with Hashon into a map, and reads its action and params entries. For the
 * action get_system_time it returns the device clock as a string FREObject. Each call first stores
 * the context and its activity in the fields. Any failure along the way, including a missing
 * params entry, ends in the catch and yields null.
 */
package com.rallerel.utils;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rallerel.sdkutils.Hashon;

import java.text.ParseException;
import java.util.HashMap;

public class RalleRelTimeUtilsFunction implements FREFunction {
    /**
     * 日志标签
     */
    private static final String TAG = "RalleRelTimeUtilsFunction";
    /**
     * 上下文
     */
    protected FREContext mFREContext = null;//用于在as层和java层进行数据交互的context
    /**
     * activity
     */
    protected Activity mActivity = null;//当前的activity

    /**
     * Lazily built singleton: the holder class is loaded, and the instance created, on the first
     * getInstance call.
     */
    public static RalleRelTimeUtilsFunction getInstance() {
        return SingleHolder.instance;
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        mFREContext = freContext;
        mActivity = freContext.getActivity();
        try {
            String jsonParam = freObjects[0] != null ? freObjects[0].getAsString() : null;
            Log.d(TAG, "call: json params is:" + jsonParam);
            Hashon hashon = new Hashon();
            HashMap maps = hashon.fromJson(jsonParam);
            if (maps != null && maps.containsKey("action")) {
                String action = (String) maps.get("action");
                HashMap kvMaps = (HashMap) maps.get("params");
                Log.d(TAG, "call: after json parse, action is:" + action + " ,params is :" + kvMaps);
                String res = null;
                if ("get_system_time".equals(action)) {
                    res = getSystemTimeSecond((String) kvMaps.get("type"));
                } else {
                    Log.e(TAG, "unkonw action, please check!, action is " + action);
                }
                // Unknown actions leave res null, so the AS side receives null rather than an
                // empty string.
                return res == null ? null : FREObject.newObject(res);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getSystemTimeSecond(String type) throws ParseException{
        // The value is milliseconds since the epoch from System.currentTimeMillis, returned as its
        // decimal string.
        long currentSecond = System.currentTimeMillis();
        return String.valueOf(currentSecond);
    }

    private static class SingleHolder {
        public static final RalleRelTimeUtilsFunction instance = new RalleRelTimeUtilsFunction();
    }
}
