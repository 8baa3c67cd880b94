/*
 * Answers device-information queries from ActionScript. call takes its first argument as a plain
 * action name rather than JSON, routes it to a Utils helper, and returns the result as a string
 * FREObject. It also keeps the latest context, so setGPUInfo can push a GPUINFO status event back
 * asynchronously. Until call has run once on the shared instance, mFREContext is null and such
 * events are dropped without notice.
 */
package com.rallerel.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.rallerel.sdkutils.Hashon;
import com.rallerel.sdkutils.Utils;

import java.util.HashMap;

public class RalleRelUtilsFunction implements FREFunction {
    /**
     * 日志标签
     */
    private static final String TAG = "RalleRelUtilsFunction";
    /**
     * 上下文
     */
    protected FREContext mFREContext = null;//用于在as层和java层进行数据交互的context
    /**
     * activity
     */
    protected Activity mActivity = null;//当前的activity
    /**
     * AneContext
     */
    private RalleRelUtilsContext exContext = null;

    /**
     * Lazily built singleton: the holder class creates the instance on the first getInstance call.
     */
    public static RalleRelUtilsFunction getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 向 AS 层派发事件
     *
     * @param actioncode
     * @param data
     */
    public void disPatchEventWithParams(final String actioncode, final HashMap data) {
        // The map is serialized to a JSON string by Hashon and passed as the level argument of the
        // status event, with actioncode as its code. A null or empty action code skips the
        // dispatch.
        if (mFREContext != null) {
            if (actioncode == null || actioncode.isEmpty()) {
                return;
            }
            mFREContext.dispatchStatusEventAsync(actioncode, new Hashon().fromHashMap(data));
            Log.e(TAG, "dispatch event , actioncode is :" + actioncode + " ," + data.toString());
        }
    }

    @Override
    public FREObject call(FREContext freContext, FREObject[] freObjects) {
        mFREContext = freContext;
        mActivity = freContext.getActivity();
        try {
            String action = freObjects[0] != null ? freObjects[0].getAsString() : null;
            // An empty or missing action returns a message string, which differs from the null
            // returned for an unknown action.
            if (TextUtils.isEmpty(action)) {
                return FREObject.newObject("action is null");
            }
            Log.d(TAG, "call: json params is:" + action);
            String res = null;
            switch (action) {
                case "get_operator":
                    res = Utils.getOperators(mActivity);
                    break;
                case "get_network_type":
                    res = Utils.getNetworkType(mActivity);
                    break;
                case "get_imei":
                    res = Utils.getImei(mActivity);
                    break;
                case "get_metris":
                    res = Utils.getDisplaySize(mActivity);
                    break;
                case "get_os_type":
                    res = Utils.getOsType();
                    break;
                case "get_model":
                    res = Utils.getDeviceType();
                    break;
                case "get_gpuinfo":
                    res = Utils.getGPUName(mActivity);
                    break;
                case "is_simulator":
                    res = Utils.isSimulator(mActivity);
                    break;
                case "get_bang_height":
                    // Returned at once, bypassing res, so this helper's value goes straight to
                    // FREObject.newObject without the string step and the result log.
                    return FREObject.newObject(Utils.getBangHeight(mActivity));
                default:
                    Log.e(TAG, "unkonw action, please check!, action is " + action);
                    break;
            }
            Log.e(TAG, "res: " + res);
            // Unknown actions leave res null and return null. An exception thrown by any helper
            // lands in the catch and also returns null.
            return res == null ? null : FREObject.newObject(res);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a map with code "1" plus the render and vendor strings and sends it as a GPUINFO
     * event. The event is delivered only if call has already stored a context.
     */
    public void setGPUInfo(String render, String vender) {
        Log.d(TAG, "GPUInfo" + "[render: " + render + " ,vendor: " + vender + "]");
        HashMap map = new HashMap();
        map.put("code", "1");
        map.put("render", render);
        map.put("vendor", vender);
        disPatchEventWithParams("GPUINFO", map);
    }

    private static class SingleHolder {
        public static final RalleRelUtilsFunction instance = new RalleRelUtilsFunction();
    }
}
