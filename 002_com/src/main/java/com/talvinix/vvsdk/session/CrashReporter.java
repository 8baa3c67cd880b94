/*
 * Sends error reports to the server through SdkApi.saveLog and picks a numeric type from the
 * throwable when the caller gives none. Before sending any report whose type is not 0, it saves a
 * JSON copy (timestamp, type, content, optional userId) through AccountStore. The success callback
 * clears that copy, so resendLastCrash can replay a report whose send failed. When no message is
 * given, the content is a text dump of package version, the Build fields and the stack traces of
 * the cause chain. The static enabled flag turns both reporting and resending off.
 */
package com.talvinix.vvsdk.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api2.ApiException;
import com.talvinix.vvsdk.api3.SdkApi;
import com.talvinix.vvsdk.h.model.ApiResult;
import com.talvinix.vvsdk.storage.AccountStore;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;
import com.tormevex.sdk.c.c.c.e;
import com.tormevex.sdk.c.c.c.f;
import com.tormevex.sdk.c.c.f_2;
import com.tormevex.sdk.c.c.i;
import com.tormevex.sdk.c.c.k;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter {
    /**
     * Public and mutable; while false, reportError and resendLastCrash return at once without
     * building or sending anything.
     */
    public static boolean enabled = true;

    /**
     * No throwable is passed, so message becomes the content; a null type here resolves to 1
     * because the throwable is null.
     */
    public static void report(final Integer type, final String message) {
        reportError(null, message, type);
    }

    public static void reportError(final Throwable throwable, final String message, Integer type) {
        if (!enabled) {
            return;
        }
        // 如果type没有指定，手动判断type的类型
        if (type == null) {
            // Type 0 covers network-level failures: an ApiException whose HTTP code is present and
            // not 200, or whose state code is -4, -5 or -1, plus unknown-host, connect and
            // socket-timeout errors. Other ApiExceptions get 3, and everything else gets 1.
            // Example: an ApiException with HTTP code 500 gives 0, while one with HTTP code 200
            // and state code -2 gives 3.
            if (throwable == null) {
                type = 1;
            } else if (
                    (throwable instanceof ApiException && ((ApiException) throwable).getHttpErrorCode() != null && ((ApiException) throwable).getHttpErrorCode() != 200)
                            || (throwable instanceof ApiException && ((ApiException) throwable).getStateCode() == -4)
                            || (throwable instanceof ApiException && ((ApiException) throwable).getStateCode() == -5)
                            || (throwable instanceof ApiException && ((ApiException) throwable).getStateCode() == -1)
                            || throwable instanceof UnknownHostException
                            || throwable instanceof ConnectException
                            || throwable instanceof SocketTimeoutException
                    ) {
                type = 0;
            } else if (throwable instanceof ApiException) {
                type = 3;
            } else {
                type = 1;
            }
        }
        f_2.a(type)
                .a(com.tormevex.sdk.c.c.g.a.b())
                .b(new f<Integer, ApiResult>() {
                    @Override
                    public ApiResult a(Integer type) {
                        String details;
                        // A non-empty caller message wins over the stack dump; if building the
                        // dump throws, the content becomes empty instead of abandoning the report.
                        if (!TextUtils.isEmpty(message)) {
                            details = message;
                        } else if (throwable != null){
                            try {
                                details = buildCrashReport(throwable);
                            } catch (Exception ex) {
                                details = "";
                                ex.printStackTrace();
                            }
                        } else {
                            details = "";
                        }

                        String userId = null;
                        if (AccountManager.hasCurrentAccount()) {
                            userId = AccountManager.getCurrentAccount().getUserId();
                        }

                        long timestamp = System.currentTimeMillis();
                        // Only non-zero types are saved, so type 0 network failures are never
                        // stored and never replayed by resendLastCrash.
                        if (type != 0) {
                            //上报前先保存,上报成功后清除
                            try {
                                JSONObject obj = new JSONObject();
                                obj.put("timestamp",timestamp);
                                obj.put("type",type);
                                obj.put("content",details);
                                if (!TextUtils.isEmpty(userId)) {
                                    obj.put("userId", userId);
                                }
                                AccountStore.getInstance().setErrorInfo(obj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The result carries the type as code, the content as message and the
                        // possibly null userId as data; saveLog receives it as a whole.
                        ApiResult result = new ApiResult();
                        result.setCode(type);
                        result.setMessage(details);
                        result.setData(userId);
                        return result;
                    }
                })
                .a(new f<ApiResult, i<String>>() {
                    @Override
                    public i<String> a(ApiResult result) {
                        return SdkApi.getInstance().saveLog(result);
                    }
                })
                .c(new e<String>() {
                    @Override
                    public void a(String s) {
                        //发送成功...
                        AccountStore.getInstance().clearErrorInfo();
                    }
                })
                .b(new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) {
                        // Send failures are only logged here, and the subscriber below ignores
                        // every event, so a failed report never reaches the caller.
                        Logger.info("上报异常信息遇到错误!!!!");
                        throwable.printStackTrace();
                    }
                })
                .a(new k<String>() {
                    @Override
                    public void onSubscribe(com.tormevex.sdk.c.c.a.b d) {
                        // 这里不保存 Disposable
                    }

                    @Override
                    public void onNext(String s) {
                        // 不处理结果
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 不处理
                    }

                    @Override
                    public void onComplete() {
                        // 不处理
                    }

                });
    }

    public static void resendLastCrash() {
        if (!enabled) {
            return;
        }
        // Any other failure while reading the store is printed and swallowed, so calling this at
        // startup cannot throw.
        try {
            /**
             * 检测是否存在上次没有上报的异常信息
             */
            String infoJson = AccountStore.getInstance().getErrorInfo();
            // An empty stored value means there is nothing left from an earlier failed send.
            if (TextUtils.isEmpty(infoJson)) {
                return;
            }
            DebugLog.logInfo("开始上报最后一次没上报成功的异常!");
            try {
                // The stored type and content are sent again through report, which saves a fresh
                // copy with a new timestamp and the current userId; the stored timestamp and
                // userId are not reused.
                JSONObject obj = new JSONObject(infoJson);
                String content = obj.optString("content");
                int type = obj.getInt("type");
                report(type,content);
            } catch (JSONException e) {
                // A record that is not valid JSON or has no integer type is deleted so it is not
                // retried on every later call.
                e.printStackTrace();
                //坏数据，直接删除掉....
                AccountStore.getInstance().clearErrorInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds key=value lines in insertion order: the API name (or "null" for non-API errors),
     * versionName and versionCode when package info is found, then every Build field, then userId
     * if an account is current, followed by the stack traces.
     */
    private static String buildCrashReport(Throwable throwable) {
        Map<String, String> infos = new LinkedHashMap<>();

        DebugLog.logDebug("上报异常:开始收集设备参数信息");
        Context context = ActivityTracker.getApplication();

        try {
            infos.put("api", (throwable instanceof ApiException ? ((ApiException)throwable).getApiName() : "null"));

            PackageManager pm = context.getPackageManager();
            // A missing package only skips the version entries; the Build fields and traces are
            // still collected.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("");
            Log.e("VV_SDK", "an error occured when collect package info", e);
        }
        // Each field is read as a static value; a field that fails, for example one whose value is
        // null so toString throws, is logged and skipped without stopping the rest.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
                Log.d("VV_SDK", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("VV_SDK", "an error occured when collect crash info", e);
            }
        }

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        // 添加用户id
        if (AccountManager.hasCurrentAccount()) {
            sb.append("userId=" + AccountManager.getCurrentAccount().getUserId() + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // After the top-level trace, each cause in the chain is printed again as its own full
        // trace block.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        Logger.error(result);
        sb.append(result);

        return sb.toString();
    }
}
