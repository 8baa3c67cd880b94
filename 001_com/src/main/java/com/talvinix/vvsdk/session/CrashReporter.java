/*
 * Uploads error reports in the background and keeps a copy of the latest non-network report until
 * an upload succeeds. reportError picks a type when none is given and builds the text on a
 * secondary scheduler. It stores that text through AccountStore, sends it with saveLog and clears
 * the stored copy once a response arrives. resendLastCrash replays the stored copy on a later
 * call. Setting enabled to false turns both entry points into no-ops.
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
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import com.tormevex.sdk.provider.ServiceProviders;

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
	 * Global switch read at the start of reportError and resendLastCrash; report goes through
	 * reportError, so it obeys the switch too.
	 */
	public static boolean enabled = true;

	/**
	 * Sends a plain message with an explicit type, so no classification and no stack-trace
	 * collection happen.
	 */
	public static void report(Integer type, String message) {
		reportError(null, message, type);
	}

	public static void reportError(final Throwable throwable, String message,
			Integer type) {

		if (!enabled) {
			return;
		}

		// Classification when no type is given. No throwable gives 1, a network-like failure gives
		// 0, any other ApiException gives 3, and everything else gives 1. For example, an
		// ApiException with no HTTP code and state code 7 ends as 3, while a
		// SocketTimeoutException ends as 0.
		if (type == null) {
			if (throwable == null) {
				type = 1;
			} else {
				boolean badNetwork = false;
				boolean isApiException = throwable instanceof ApiException;
				if (isApiException) {
					ApiException apiException = (ApiException) throwable;
					// A non-null HTTP code other than 200 counts as bad network. Failing that, the
					// state codes -4, -5 and -1 also count as bad network.
					if (apiException.getHttpErrorCode() != null && apiException.getHttpErrorCode() != 200) {
						badNetwork = true;//http错误码当作坏网络处理
					} else if (apiException.getStateCode() == -4) {
						badNetwork = true;
					} else if (apiException.getStateCode() == -5) {
						badNetwork = true;
					} else if (apiException.getStateCode() == -1) {
						badNetwork = true;
					}
				}

				if (throwable instanceof UnknownHostException) {
					badNetwork = true;
				} else if (throwable instanceof ConnectException) {
					badNetwork = true;
				} else if (throwable instanceof SocketTimeoutException) {
					badNetwork = true;
				}

				if (badNetwork) {
					type = 0;
				} else if (isApiException) {
					type = 3;
				} else {
					type = 1;
				}
			}
		}

		// The work below runs on the secondary scheduler from ServiceProviders, so the caller
		// returns before the message is built or sent.
		Observable.just(type)
				.subscribeOn(ServiceProviders.getSecondaryService())
				.map(new Function<Integer, ApiResult>() {
					@Override
					public ApiResult apply(Integer type) {
						// An explicit message wins. The full device and stack report is built only
						// when the message is empty and a throwable exists, and if building it
						// fails the message stays empty.
						String finalMessage = "";
						if (!TextUtils.isEmpty(message)) {
							finalMessage = message;
						} else if (throwable != null) {
							try {
								finalMessage = buildCrashReport(throwable);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						String accountId = null;
						if (AccountManager.hasCurrentAccount()) {
							accountId = AccountManager.getCurrentAccount().getUserId();
						}
						final long timestamp = System.currentTimeMillis();
						// Type 0 reports are never saved, so a network failure is not replayed by
						// resendLastCrash. Other types are saved as JSON before the upload, so a
						// failed send can be retried later.
						if (type != 0) {
							try {
								JSONObject params = new JSONObject();
								params.put("timestamp", timestamp);
								params.put("type", type);
								params.put("content", finalMessage);
								if (!TextUtils.isEmpty(accountId)) {
									params.put("userId", accountId);
								}
								AccountStore.getInstance().setErrorInfo(
										params.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// The result carries the type as code, the text as message and the user
						// id, which may be null, as data for saveLog.
						ApiResult apiResult = new ApiResult();
						apiResult.setCode(type);
						apiResult.setMessage(finalMessage);
						apiResult.setData(accountId);
						return apiResult;
					}
				}).flatMap(new Function<ApiResult, ObservableSource<String>>() {
			@Override
			public ObservableSource<String> apply(ApiResult apiResult) {
				return SdkApi.getInstance().saveLog(apiResult);
			}
		}).doOnNext(new Consumer<String>() {
			@Override
			public void accept(String log) {
				// Runs only when saveLog emits, so the stored record survives any failed upload.
				AccountStore.getInstance().clearErrorInfo();
			}
		}).doOnError(new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
				// Failures are only logged here. The observer's empty onError absorbs them, so
				// reporting never throws back into the caller.
				Logger.info("上报异常信息遇到错误!!!!");
				throwable.printStackTrace();
			}
		}).subscribe(new Observer<String>() {
			@Override
			public void onSubscribe(Disposable disposable) {
			}

			@Override
			public void onNext(String s) {
				onLogSent(s);
			}

			public void onLogSent(String log) {
			}

			@Override
			public void onError(Throwable throwable) {
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Replays the stored record with its saved type and content. Because a type is passed, no
	 * reclassification happens, and the record is saved again before the upload. Stored JSON that
	 * cannot be parsed is deleted, so later calls do not retry it.
	 */
	public static void resendLastCrash() {

		if (!enabled) {
			return;
		}

		try {
			String errorInfo = AccountStore.getInstance().getErrorInfo();
			if (TextUtils.isEmpty(errorInfo)) {
				return;
			}
			DebugLog.logInfo("开始上报最后一次没上报成功的异常!");

			JSONObject params;
			try {
				params = new JSONObject(errorInfo);
				String message = params.optString("content");
				int type = params.getInt("type");
				report(type, message);
			} catch (JSONException e) {
				e.printStackTrace();
				AccountStore.getInstance().clearErrorInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Collects key=value lines in insertion order. They hold the API name (the text null unless
	 * the throwable is an ApiException), the app version name and code, and every declared field
	 * of Build read statically. The user id and the stack traces of the throwable and of each
	 * cause in turn follow them.
	 */
	private static String buildCrashReport(Throwable throwable) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		DebugLog.logDebug("上报异常:开始收集设备参数信息");
		Context ctx = ActivityTracker.getApplication();
		try {
			String api = "null";

			if (throwable instanceof ApiException) {
				ApiException e = (ApiException) throwable;
				api = e.getApiName();
			}

			map.put("api", api);

			// If the package lookup fails, the version lines are left out but the rest of the
			// report is still built.
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				map.put("versionName", versionName);
				map.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("");
			Log.e("VV_SDK", "an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			// A field that cannot be read statically, or whose value is null, throws here and is
			// skipped; the other fields are still collected.
			try {
				field.setAccessible(true);
				map.put(field.getName(), field.get(null).toString());
				Log.d("VV_SDK", field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e("VV_SDK", "an error occured when collect crash info", e);
			}
		}

		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
		}

		if (AccountManager.hasCurrentAccount()) {
			sb.append("userId=").append(AccountManager.getCurrentAccount().getUserId())
					.append("\n");
		}

		StringWriter sw = new StringWriter();
		PrintWriter printWriter = new PrintWriter(sw);
		throwable.printStackTrace(printWriter);

		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();
		String result = sw.toString();

		Logger.error(result);
		sb.append(result);
		return sb.toString();
	}

}
