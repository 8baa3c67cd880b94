/*
 * Places payment orders of several trade types, queries and reverses payments, lists a merchant's
 * allowed trade types and sends red packets. Each network operation wraps one HTTPS POST through
 * NetHelper in an Executable and passes it, with the caller's listener, to
 * ThreadHelper.executeWithCallback. Execute returns a filled OrderBena (or a list) on success and
 * otherwise returns null, often after passing an error message to listener.onError itself.
 * Requests carry a JSON body and a query-style param string. Several order methods also append app
 * and device details through setBaseParams, which reads the context field those methods store
 * first. The one shared instance keeps that context, and the param used by SmallProgramQueryOrder,
 * between calls, so the values from the last caller are the ones used.
 */
package com.privatra.pay.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.privatra.pay.MainApplication;
import com.privatra.pay.bean.MchBean;
import com.privatra.pay.bean.OrderBena;
import com.privatra.pay.bean.RequestMsg;
import com.privatra.pay.thread.Executable;
import com.privatra.pay.thread.NetHelper;
import com.privatra.pay.thread.RequestResult;
import com.privatra.pay.thread.ThreadHelper;
import com.privatra.pay.thread.UINotifyListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderService {

	/**
	 * Filled lazily by getInstance; it holds the instance whose context and param fields every
	 * caller shares.
	 */
	private static OrderService orderService;
	private static final String LOG_TAG = OrderService.class.getCanonicalName();
	/**
	 * Set by qqWapPay, createJDOrder, createNativeOrder and SmallProgramPay before their tasks are
	 * built, and read by setBaseParams; while it is null, no app or device parameters are
	 * appended.
	 */
	private Context context;// 上下文值
	/**
	 * Query string for SmallProgramQueryOrder. It is reassigned only for mini program trade types,
	 * so other calls send whatever an earlier call left here, or null if no call ever set it.
	 */
	private String param;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static OrderService getInstance() {
		if (orderService == null) {
			orderService = new OrderService();
		}
		return orderService;
	}

	/**
	 * Posts {"openid": ...} to the SEDPACKURL sendRedPack address with a null param string.
	 * Success needs the response "status" to parse as true; an empty OrderBena then comes back,
	 * and in every other case null.
	 */
	public void wxRedpack(String openid, final UINotifyListener<OrderBena> listener) {
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() throws JSONException {
				String url = null;
				String params = null;
				JSONObject orderJson = new JSONObject();
				OrderBena orderbena = new OrderBena();
				orderJson.put("openid", openid);
				url = MainApplication.SEDPACKURL + "spay/sendRedPack";
				RequestResult result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, params);
				// A hasError result returns null without calling onError; only an exception, such
				// as a missing "status" key, reports the red packet failure message.
				try {
					if (result.hasError()) {
						return null;
					} else {
						String status = result.data.getString("status");
						if (status == null)
							return null;
						// Boolean.parseBoolean ignores case, so "true" or "True" goes on, while
						// "false", "ok" or "1" gives false and returns null.
						Boolean statuBoolean = Boolean.parseBoolean(status);
						if (statuBoolean == false) {
							return null;
						}
						return orderbena;
					}
				} catch (Exception e) {
					listener.onError("红包发送失败，请稍后再试..");
					return null;
				}
			}
		};
		// The task and the listener go to ThreadHelper.executeWithCallback; the value execute
		// returns is handed over there and not to this method's caller.
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * 校验付款结果
	 * 
	 * @param msg
	 * @param listener
	 */
	public void unfiedQueryOrder(final RequestMsg msg, final UINotifyListener<OrderBena> listener) {
		// Queries a payment with trade_type unified.trade.query. The JSON body stays empty and
		// token_id and out_trade_no travel only in the param string. Status 0 yields a bean in
		// which setStatus takes "trade_state" and setResCode takes the raw "status".
		Executable<OrderBena> executable = new Executable<OrderBena>() {
			@Override
			public OrderBena execute() {
				String url = MainApplication.PAY_QUERY_STAUTS;
				JSONObject orderJson = new JSONObject();
				String params = "token_id=" + msg.getTokenId() + "&trade_type=" + "unified.trade.query"
						+ "&out_trade_no=" + msg.getOutTradeNo();
				Log.i(LOG_TAG, "unfiedQueryOrder params-->" + params);
				RequestResult result = null;
				try {
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, params);
					if (!result.hasError()) {
						Log.i(LOG_TAG, "unfiedQueryOrder result data-->" + result.data);
						// "status" must be a numeric string. A missing key throws JSONException
						// and a value like "OK" throws NumberFormatException, and both land in the
						// catch below. The Integer is unboxed for the == 0 test.
						Integer code = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						if (code==0) {
							OrderBena orderBena = new OrderBena();
							orderBena.setMoeny(result.data.optString("money", ""));
							orderBena.setOutTradeNo(result.data.optString("out_trade_no", ""));
							orderBena.setStatus(result.data.optString("trade_state", ""));
							orderBena.setService(result.data.optString("trade_type",""));
							orderBena.setTradeName(result.data.optString("trade_name", ""));
							orderBena.setTradeTime(result.data.optString("trade_time", ""));
							orderBena.setTransactionId(result.data.optString("transaction_id", ""));
							orderBena.setBody(result.data.optString("body", ""));
							orderBena.setMchOrderNo(result.data.optString("order_no", ""));
							orderBena.setMchName(result.data.optString("mch_name", ""));
							orderBena.setOpenID(result.data.optString("sub_openid", ""));
							orderBena.setMessage(result.data.optString("message", ""));
							orderBena.setResCode(result.data.optString("status", ""));
							return orderBena;
						} else {
							// A non-zero status passes the server's "message" to the listener and
							// falls through to the final return null.
							listener.onError(result.data.getString("message"));
						}
					} else {
						// Only -1 (network unavailable), -3 (service connection failed) and -4
						// (timeout) produce a message. Any other resultCode reaches return null
						// with no onError call; the same switch recurs in each method below.
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					// Here an exception is both logged and reported to the listener as a failure
					// to confirm the result.
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					listener.onError("查询确认结果失败");
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * 校验付款结果
	 * 
	 * @param uuid
	 *            下单返回uuid
	 * @param listener
	 */
	public void queryOrder(final String uuid, final String mchId, final UINotifyListener<OrderBena> listener) {
		// Polls with the uuid returned by ordering, sending mchId in the JSON body and "uuid=..."
		// as params. Success here is status 201, not 0. setStatus takes the raw "status" rather
		// than "trade_state", and message and resCode are not copied.
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.PAY_QUERY_STAUTS;
				JSONObject orderJson = new JSONObject();
				orderJson.put("mchId", mchId);
				String params = "uuid=" + uuid;
				RequestResult result = null;
				try {
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, params);
					if (!result.hasError()) {
						Integer code = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						// For example, status "201" gives a filled bean, while "0" or "500" sends
						// the server message to onError and returns null.
						if (code == 201) {
							OrderBena orderBena = new OrderBena();
							Log.i(LOG_TAG, "result data-->" + result.data);
							orderBena.setMoeny(result.data.optString("money", ""));
							orderBena.setOutTradeNo(result.data.optString("out_trade_no", ""));
							orderBena.setStatus(result.data.optString("status", ""));
							orderBena.setService(result.data.optString("trade_type",""));
							orderBena.setTradeName(result.data.optString("trade_name", ""));
							orderBena.setTradeTime(result.data.optString("trade_time", ""));
							orderBena.setTransactionId(result.data.optString("transaction_id", ""));
							orderBena.setBody(result.data.optString("body", ""));
							orderBena.setMchOrderNo(result.data.optString("order_no", ""));
							orderBena.setMchName(result.data.optString("mch_name", ""));
							orderBena.setOpenID(result.data.optString("sub_openid", ""));
							return orderBena;
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					// Unlike unfiedQueryOrder, an exception here is only logged, and the listener
					// gets no onError call from this method.
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * 被扫下单条码付(APP)
	 * 
	 * @param msg
	 * @param listener
	 */
	public void unifiedMicroPay(final RequestMsg msg, final UINotifyListener<OrderBena> listener) {
		// Pays with a scanned auth_code using trade_type unified.trade.micropay. token_id,
		// auth_code and trade_type go both in the JSON body and in the param string, and the param
		// string also adds device_info=AND_SDK.
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.PAY_UNIDFIED_MICRO;
				JSONObject orderJson = new JSONObject();
				orderJson.put("token_id", msg.getTokenId());
				orderJson.put("auth_code", msg.getAuthCode());
				orderJson.put("trade_type", "unified.trade.micropay");

				String params = "token_id=" + msg.getTokenId() + "&trade_type=" + "unified.trade.micropay"
						+ "&auth_code=" + msg.getAuthCode() + "&" + "device_info=" + "AND_SDK";
				RequestResult result = null;
				try {
					Log.i(LOG_TAG, "unifiedMicroPay params-->" + params);
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, params);
					if (!result.hasError()) {
						Integer code = Integer.parseInt(result.data.getString("status"));
						// Created before the status check so that the need_query branch below can
						// return it partly filled.
						OrderBena orderBena = new OrderBena();
						if (code == 0) {
							Log.i(LOG_TAG, "unifiedMicroPay result data-->" + result.data);
							orderBena.setMoeny(result.data.optString("money", ""));
							orderBena.setOutTradeNo(result.data.optString("out_trade_no", ""));
							orderBena.setStatus(result.data.optString("status", ""));
							orderBena.setService(result.data.optString("trade_type",""));
							orderBena.setTradeName(result.data.optString("trade_name", ""));
							orderBena.setTradeTime(result.data.optString("trade_time", ""));
							orderBena.setTransactionId(result.data.optString("transaction_id", ""));
							orderBena.setBody(result.data.optString("body", ""));
							orderBena.setMchOrderNo(result.data.optString("order_no", ""));
							orderBena.setMchName(result.data.optString("mch_name", ""));
							return orderBena;
						} else {
							// A non-zero status with need_query "Y" (any case) is not reported as
							// an error. The returned bean carries only out_trade_no, unlike the
							// status 0 bean, which also sets money, transaction_id and the rest;
							// callers tell the two apart by those fields.
							if (result.data.optString("need_query", "").equalsIgnoreCase("Y")) {
								orderBena.setOutTradeNo(result.data.optString("out_trade_no", ""));
								return orderBena;
							} else {
								listener.onError(result.data.getString("message"));
							}
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * 被扫支付反向交易（异常订单处理）
	 */
	public void unifiedReverse(final RequestMsg msg, final UINotifyListener<OrderBena> listener) {
		// Reverses a scanned payment by out_trade_no. It posts to the same PAY_UNIDFIED_MICRO
		// address as unifiedMicroPay, with trade_type unified.micropay.reverse in both the body
		// and the params.
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.PAY_UNIDFIED_MICRO;
				JSONObject orderJson = new JSONObject();
				orderJson.put("token_id", msg.getTokenId());
				orderJson.put("out_trade_no", msg.getOutTradeNo());
				orderJson.put("trade_type", "unified.micropay.reverse");
				String params = "token_id=" + msg.getTokenId() + "&trade_type=" + "unified.micropay.reverse"
						+ "&out_trade_no=" + msg.getOutTradeNo() + "&" + "device_info=" + "AND_SDK";
				RequestResult result = null;
				try {
					Log.i(LOG_TAG, "unifiedReverse params-->" + params);
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, params);
					if (!result.hasError()) {
						Integer code = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						// Success carries no data: an empty OrderBena is returned only to signal
						// status 0.
						if (code ==0) {
							OrderBena orderBena = new OrderBena();
							Log.i(LOG_TAG, "unifiedReverse result data-->" + result.data);
							return orderBena;
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "unifiedReverse method error " + e.getMessage());
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * 获取当前商户支持的通道列表
	 *
	 * @param mchId
	 * @param listener
	 */
	public void queryByMchId(final String mchId, final UINotifyListener<List<MchBean>> listener) {
		Executable<List<MchBean>> executable = new Executable<List<MchBean>>() {

			@Override
			public List<MchBean> execute() throws JSONException {
				// Posts mchId to BASE_URL + "/spay/queryByMchId" with no param string.
				String url = MainApplication.BASE_URL + "/spay/queryByMchId";
				JSONObject orderJson = new JSONObject();
				orderJson.put("mchId", mchId);
				RequestResult result = null;
				try {
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, null);
					if (!result.hasError()) {
						// This endpoint reports its outcome under "result", with 200 for success,
						// rather than under "status".
						Integer code = Integer.valueOf(Integer.parseInt(result.data.getString("result")));
						if (code == 200) { // 200 请求成功
							List<MchBean> list = new ArrayList<MchBean>();
							// On success, "message" holds a JSON array encoded as a string. For
							// example, [{"tradeType":"a"},{}] gives two MchBeans with trade types
							// "a" and "". An empty array returns an empty list, not null.
							JSONArray list2 = new JSONArray(result.data.getString("message"));
							for (int i = 0; i < list2.length(); i++) {
								MchBean mchBean = new MchBean();
								mchBean.setTradeType(list2.getJSONObject(i).optString("tradeType", ""));
								list.add(mchBean);
							}
							return list;
						} else {
							// On failure, the same "message" key carries plain error text for the
							// listener.
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * 设置基本参数（应用与设备信息）
	 *
	 * @param params
	 */
	private void setBaseParams(StringBuffer params) {
		// Expects a buffer that already starts with token_id, since every piece appended here
		// begins with "&". It needs context set by the calling order method, and a null buffer or
		// context leaves the buffer unchanged.
		if (params == null || context == null)
			return;
		// If any step throws, the pieces appended before it stay in the buffer and the rest are
		// skipped. The caller still sends the request.
		try {
			params.append("&packageSign=" + URLDecoder.decode(getAppPackageName(context), "utf-8"));
			// Spaces are removed from the label before decoding, so "My Shop" becomes "MyShop".
			// The model name below gets the same treatment.
			params.append("&appName=" + URLDecoder.decode(getApplicationName(context).replaceAll(" ", ""), "utf-8"));
			params.append("&osVersion=" + Build.VERSION.RELEASE);
			params.append("&phoneType=" + Build.MODEL.replaceAll(" ", ""));
			// Empty when the telephony service reports no device id (see getImei).
			params.append("&deviceId=" + getImei(context));
			params.append("&SDK_Version=" + "v5.1.0");
		} catch (Exception e) {
			Log.e("sdklog", "setBaseParams error " + e);
			e.printStackTrace();
		}

	}

	/**
	 * 获取手机串号
	 *
	 * @param context
	 * @return
	 */
	private String getImei(Context context) {
		// Reads the device id from TelephonyManager and turns a null result into "".
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mImei = mTelephonyManager.getDeviceId();
		if (mImei == null) {
			mImei = "";
		}
		return mImei;
	}

	public int getVerCode(Context context) {
		// Returns -1 when the package lookup fails.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("sdklog", e.getMessage());
		}
		return verCode;
	}

	public String getVerName(Context context) {
		// Returns "" when the package lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("sdklog", e.getMessage());
		}
		return verName;
	}

	public String getApplicationName(Context context) {
		// Looks up this app's ApplicationInfo and returns its getApplicationLabel value cast to
		// String.
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	public String getAppPackageName(Context context) {
		String packageName = "";
		try {
			// Resolves the name through PackageInfo and returns "" when the lookup fails.
			packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("sdklog", e.getMessage());
		}
		return packageName;
	}

	public void qqWapPay(final RequestMsg msg, final Context context, final String tradeType,
			final UINotifyListener<OrderBena> listener) {
		// Stored before the task is built so that setBaseParams, called inside execute, can read
		// it. A later call by any caller replaces it, and each task uses whatever is stored when
		// setBaseParams runs.
		this.context = context;
		Executable<OrderBena> executable = new Executable<OrderBena>() {
			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.BASE_URL;
				StringBuffer str = new StringBuffer();
				str.append("token_id=" + msg.getTokenId());
				JSONObject orderJson = new JSONObject();
				orderJson.put("token_id", msg.getTokenId());
				orderJson.put("device_info", "AND_SDK");

				if (tradeType.equalsIgnoreCase(MainApplication.PAY_QQ_WAP)) {
					if (msg.getSchemeUri() == null || "".equals(msg.getSchemeUri())) {
						str.append("&callback_url=payscheme://payResult:8888");
					} else {
						str.append("&callback_url=" + msg.getSchemeUri());
					}
				}
				// PAY_QQ_WAP_V2 is compared case-sensitively, and its request goes out as
				// trade_type pay.tenpay.native in both the JSON and the params; any other
				// tradeType is sent as given.
				if (tradeType.equals(MainApplication.PAY_QQ_WAP_V2)) {
					orderJson.put("trade_type", "pay.tenpay.native");
					str.append("&trade_type=" + "pay.tenpay.native");
				} else {
					orderJson.put("trade_type", tradeType);
					str.append("&trade_type=" + tradeType);
				}

				str.append("&device_info=" + "AND_SDK");
				RequestResult result = null;
				try {
					// Called after device_info, so the base details follow it, as in
					// token_id=T&trade_type=X&device_info=AND_SDK&packageSign=...&SDK_Version=v5.1.0.
					setBaseParams(str);
					Log.i(LOG_TAG, "WapPay-params->" + str.toString());
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, str.toString());
					if (!result.hasError()) {
						Log.i(LOG_TAG, "WapPay-result.data->" + result.data);
						Integer status = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						if (status == 0) { // 0 成功
							OrderBena ob = new OrderBena();
							// The V2 path reads the link from "code_url" and other types read it
							// from "code_img_url". Either value lands in the uuid field, or "" if
							// absent.
							if (tradeType.equals(MainApplication.PAY_QQ_WAP_V2)) {
								ob.setUuId(result.data.optString("code_url", ""));
							} else {
								ob.setUuId(result.data.optString("code_img_url", ""));
							}
							ob.setOutTradeNo(result.data.optString("out_trade_no", ""));
							return ob;
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					// Any exception, including a non-numeric status, reports an order failure
					// message to the listener.
					listener.onError("下单失败");
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}
	
	public void createJDOrder(final RequestMsg msg,final Context context,final String tradeType,final UINotifyListener<OrderBena> listener){
		// Same shared context storage as qqWapPay, so setBaseParams can add app and device
		// details.
		this.context = context;
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.BASE_URL;
				JSONObject orderJson = new JSONObject();
				StringBuffer str = new StringBuffer();
				str.append("token_id="+ msg.getTokenId());
				orderJson.put("token_id",msg.getTokenId());
				// For ZFB_SCAN_TYPE, the JSON body and the param string name different constants.
				// The JSON gets trade_type PAY_NEW_ZFB_WAPS and sdk_trade_type ZFB_SCAN_TYPE,
				// while the params get trade_type ZFB_SCAN_TYPE and sdk_trade_type
				// PAY_NEW_ZFB_WAP. Any other type goes into both as given.
				if(tradeType.equalsIgnoreCase(MainApplication.ZFB_SCAN_TYPE)){
					
					orderJson.put("trade_type", MainApplication.PAY_NEW_ZFB_WAPS);
					orderJson.put("sdk_trade_type",MainApplication.ZFB_SCAN_TYPE);
					str.append("&trade_type="+ MainApplication.ZFB_SCAN_TYPE);
					str.append("&sdk_trade_type="+MainApplication.PAY_NEW_ZFB_WAP);
				}else{
					orderJson.put("trade_type",tradeType);
					str.append("&trade_type="+ tradeType);
				}
				orderJson.put("device_info", "AND_SDK");
				str.append("&device_info=" + "AND_SDK");
				RequestResult result = null;
				try {
					setBaseParams(str);
					Log.i(LOG_TAG, "createJDOrder param-->" + str);
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, str.toString());
					// The response data is logged before the hasError check, so failed requests
					// are logged here too.
					Log.i(LOG_TAG, "createJDOrder result-->" + result.data);
					if(!result.hasError()){
						// Success is judged by "result_code" rather than "status"; it must parse
						// as an integer and equal 0.
						Integer status = Integer.valueOf(Integer.parseInt(result.data.getString("result_code")));
						if(status == 0){
							OrderBena ob = new OrderBena();
							ob.setUuId(result.data.optString("code_img_url", ""));
							ob.setMoeny(result.data.optString("money", ""));
							ob.setOutTradeNo(result.data.optString("out_trade_no", ""));
							ob.setBody(result.data.optString("body", ""));
							// Fields the server does not return are copied from the request msg.
							// Service is the tradeType argument as passed in, not the rewritten
							// trade_type.
							ob.setService(tradeType);
							ob.setTradeName(msg.getTradeName());
							ob.setTokenId(msg.getTokenId());
							ob.setMchId(msg.getMchId());
							ob.setCashierName(msg.getCashierName());
							ob.setBankType(msg.getBankType());
							// optString does not throw for missing keys, so an absent userAgent or
							// sdk_callback_url becomes "".
							try {
                                ob.setUserAgent(result.data.optString("userAgent", ""));
                                ob.setSdk_callback_url(result.data.optString("sdk_callback_url", ""));
                            }catch (Exception e){

                            }
							// The logo and the sub openid are copied only when non-empty, so
							// otherwise the bean keeps its defaults. The sub openid is stored
							// through setRedPack.
							if(msg.getPay_logo()!= null && !"".equals(msg.getPay_logo())){
								ob.setPay_logo(msg.getPay_logo());
							}
							if(msg.getSubOpenID() != null && !"".equals(msg.getSubOpenID())){
								ob.setRedPack(msg.getSubOpenID());
							}
							return ob;
						}else{
							listener.onError(result.data.getString("message"));
						}
					}else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					listener.onError("下单失败");
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/********** 下单生成二维码 *********/
	public void createNativeOrder(final RequestMsg msg, final Context context, final String tradeType,
			final UINotifyListener<OrderBena> listener) {
		// Builds a QR code order and stores context as the other order methods do. The trade type
		// mapping matches createJDOrder, but success is judged by "status", the link comes from
		// "code_url", and sdk_callback_url is not read.
		this.context = context;
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.BASE_URL;
				JSONObject orderJson = new JSONObject();
				StringBuffer str = new StringBuffer();
				str.append("token_id=" + msg.getTokenId());
				orderJson.put("token_id", msg.getTokenId());
				if (tradeType.equalsIgnoreCase(MainApplication.ZFB_SCAN_TYPE)) {
					orderJson.put("trade_type", MainApplication.PAY_NEW_ZFB_WAPS);
					orderJson.put("sdk_trade_type", MainApplication.ZFB_SCAN_TYPE);
					str.append("&trade_type=" + MainApplication.ZFB_SCAN_TYPE);
					str.append("&sdk_trade_type=" + MainApplication.PAY_NEW_ZFB_WAP);
				} else {
					orderJson.put("trade_type", tradeType);
					str.append("&trade_type=" + tradeType);
				}

				orderJson.put("device_info", "AND_SDK");
				str.append("&device_info=" + "AND_SDK");
				RequestResult result = null;
				try {
					setBaseParams(str);
					Log.i(LOG_TAG, "createNativeOrder param-->" + str);
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, str.toString());
					Log.i(LOG_TAG, "createNativeOrder result-->" + result.data);
					if (!result.hasError()) {
						// For example, status "0" gives a bean, "1" sends the server message to
						// onError, and a missing or non-numeric value makes the catch report an
						// order failure.
						Integer status = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						if (status == 0) {
							Log.i(LOG_TAG, "createNativeOrder-result.data->" + result.data);
							OrderBena ob = new OrderBena();
							ob.setUuId(result.data.optString("code_url", ""));
							ob.setMoeny(result.data.optString("money", ""));
							ob.setOutTradeNo(result.data.optString("out_trade_no", ""));
							ob.setBody(result.data.optString("body", ""));
							ob.setService(tradeType);
							ob.setTradeName(msg.getTradeName());
							ob.setTokenId(msg.getTokenId());
							ob.setMchId(msg.getMchId());
							ob.setCashierName(msg.getCashierName());
							ob.setBankType(msg.getBankType());
							try {
                                ob.setUserAgent(result.data.optString("userAgent", ""));
                            }catch (Exception e){

                            }
							if(msg.getPay_logo()!= null && !"".equals(msg.getPay_logo())){
								ob.setPay_logo(msg.getPay_logo());
							}
							if(msg.getSubOpenID() != null && !"".equals(msg.getSubOpenID())){
								ob.setRedPack(msg.getSubOpenID());
							}
							return ob;
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					listener.onError("下单失败");
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/********** 微信app下单 *********/
	public void createWxAppOrder(final RequestMsg msg, final UINotifyListener<OrderBena> listener) {
		// Places an app order with trade_type pay.weixin.app. The JSON body carries the order
		// fields and sign from msg, while token_id, trade_type, appid and device_info go in the
		// param string. Context is not stored and setBaseParams is not called.
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.BASE_URL;
				JSONObject orderJson = new JSONObject();
				orderJson.put("mchId", msg.getMchId());
				orderJson.put("money", msg.getMoney());
				orderJson.put("body", msg.getBody());
				orderJson.put("notifyUrl", msg.getNotifyUrl());
				orderJson.put("outTradeNo", msg.getOutTradeNo());
				orderJson.put("appId", msg.getAppId());
				orderJson.put("sign", msg.getSign());

				String params = "token_id=" + msg.getTokenId() + "&trade_type=" + "pay.weixin.app"
						+ "&" + "appid=" + msg.getAppId() + "&" + "device_info=" + "AND_SDK";

				RequestResult result = null;
				try {
					Log.i(LOG_TAG, "param-->" + params + "," + "url->" + url);
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, params);
					Log.i(LOG_TAG, "result.data-->" + result.data);
					if (!result.hasError()) {
						// Success has two levels: "status" must be the string "0", and then
						// "result_code" must parse to 0. A failing result_code reports "err_msg",
						// and a failing status reports "message".
						if (result.data.getString("status").equals("0")) {
							String res = result.data.getString("result_code");
							Integer code = Integer.valueOf(Integer.parseInt(res));
							if (code == 0) {
								OrderBena orderBena = new OrderBena();
								// "pay_info" is itself a JSON object encoded as a string and is
								// parsed again; a malformed value throws into the catch, which
								// only logs.
								JSONObject temp = new JSONObject(result.data.getString("pay_info"));
								orderBena.setPartner(temp.optString("partnerid", ""));
								orderBena.setPrepayid(temp.optString("prepayid", ""));
								orderBena.setSign(temp.optString("sign", ""));
								orderBena.setAppId(temp.optString("appid", ""));
								orderBena.setTimeStamp(temp.optString("timestamp", ""));
								orderBena.setNonceStr(temp.optString("noncestr", ""));
								// These static fields on MainApplication change only on this
								// success path, so they keep the merchant id and token of the most
								// recent successful app order.
								MainApplication.mchId = temp.optString("mch_id","");
								MainApplication.tokenId = msg.getTokenId();
								return orderBena;
							} else {
								listener.onError(result.data.getString("err_msg"));
							}
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * 支付宝app下单
	 * 
	 * @param msg
	 * @param tradeType
	 * @param listener
	 */
	public void createzfbAppOrder(final RequestMsg msg, final String tradeType,
			final UINotifyListener<OrderBena> listener) {
		Executable<OrderBena> executable = new Executable<OrderBena>() {

			@Override
			public OrderBena execute() {
				String url = MainApplication.BASE_URL;
				// Only token_id and the given tradeType are sent; the JSON body is null, and no
				// device_info or base parameters are added.
				String params = "token_id=" + msg.getTokenId() + "&trade_type=" + tradeType;
				Log.i(LOG_TAG, "request param-->" + params);
				RequestResult result = null;
				try {
					result = NetHelper.getInstance().httpsPost(url, null, null, null, params);
					if (!result.hasError()) {
						Integer code = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						// Status 0 returns a bean holding only pay_info, while any other status
						// reports "message" to the listener.
						if (code ==  0) {
							OrderBena ob = new OrderBena();
							// _input_charset 存储pay_info信息
							ob.set_input_charset(result.data.optString("pay_info", ""));
							return ob;
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					// An exception here is only logged; the listener is not told.
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}
	
	/**
	 * 小程序支付下单
	 * 
	 * @param msg
	 * @param context
	 * @param tradeType
	 * @param listener
	 */
	public void SmallProgramPay(final RequestMsg msg, final Context context, final String tradeType,
			final UINotifyListener<OrderBena> listener) {
		// Request building, trade type rewriting and response handling match qqWapPay step for
		// step, including the PAY_QQ_WAP callback_url and the choice between code_url and
		// code_img_url.
		this.context = context;
		Executable<OrderBena> executable = new Executable<OrderBena>() {
			@Override
			public OrderBena execute() throws JSONException {
				String url = MainApplication.BASE_URL;
				StringBuffer str = new StringBuffer();
				str.append("token_id=" + msg.getTokenId());
				JSONObject orderJson = new JSONObject();
				orderJson.put("token_id", msg.getTokenId());
				orderJson.put("device_info", "AND_SDK");

				if (tradeType.equalsIgnoreCase(MainApplication.PAY_QQ_WAP)) {
					if (msg.getSchemeUri() == null || "".equals(msg.getSchemeUri())) {
						str.append("&callback_url=payscheme://payResult:8888");
					} else {
						str.append("&callback_url=" + msg.getSchemeUri());
					}
				}
				if (tradeType.equals(MainApplication.PAY_QQ_WAP_V2)) {
					orderJson.put("trade_type", "pay.tenpay.native");
					str.append("&trade_type=" + "pay.tenpay.native");
				} else {
					orderJson.put("trade_type", tradeType);
					str.append("&trade_type=" + tradeType);
				}

				str.append("&device_info=" + "AND_SDK");
				RequestResult result = null;
				try {
					setBaseParams(str);
					Log.i(LOG_TAG, "WapPay-params->" + str.toString());
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, str.toString());
					if (!result.hasError()) {
						Log.i(LOG_TAG, "WapPay-result.data->" + result.data);
						Integer status = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						if (status == 0) { // 0 成功
							OrderBena ob = new OrderBena();
							if (tradeType.equals(MainApplication.PAY_QQ_WAP_V2)) {
								ob.setUuId(result.data.optString("code_url", ""));
							} else {
								ob.setUuId(result.data.optString("code_img_url", ""));
							}
							ob.setOutTradeNo(result.data.optString("out_trade_no", ""));
							return ob;
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					listener.onError("下单失败");
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

	/**
	 * Queries a mini program payment. Like queryOrder, success is status 201, but it copies
	 * trade_state, message and status as unfiedQueryOrder does.
	 */
	public void SmallProgramQueryOrder(final RequestMsg msg, final UINotifyListener<OrderBena> listener) {
		Executable<OrderBena> executable = new Executable<OrderBena>() {
			@Override
			public OrderBena execute() {
				String url = MainApplication.PAY_QUERY_STAUTS;
				JSONObject orderJson = new JSONObject();

				// The shared param field is assigned only when msg is non-null and its trade type
				// matches PAY_MINI_PROGRAM ignoring case, with the token id used as the uuid;
				// otherwise the previous value, or null, is sent.
				if (msg != null) {
					if (msg.getTradeType() != null
							&& msg.getTradeType().equalsIgnoreCase(MainApplication.PAY_MINI_PROGRAM)) {// 微信小程序支付查询
						param = "uuid=" + msg.getTokenId();
					}
				}

				Log.i(LOG_TAG, "unfiedQueryOrder params-->" + param);
				RequestResult result = null;
				try {
					result = NetHelper.getInstance().httpsPost(url, orderJson, null, null, param);
					if (!result.hasError()) {
						Log.i(LOG_TAG, "unfiedQueryOrder result data-->" + result.data);
						Integer code = Integer.valueOf(Integer.parseInt(result.data.getString("status")));
						// For example, status "201" returns a filled bean, while "0" sends the
						// server message to onError and returns null.
						if (code == 201) {
							OrderBena orderBena = new OrderBena();
							orderBena.setMoeny(result.data.optString("money", ""));
							orderBena.setOutTradeNo(result.data.optString("out_trade_no", ""));
							orderBena.setStatus(result.data.optString("trade_state", ""));
							orderBena.setService(result.data.optString("trade_type",""));
							orderBena.setTradeName(result.data.optString("trade_name", ""));
							orderBena.setTradeTime(result.data.optString("trade_time", ""));
							orderBena.setTransactionId(result.data.optString("transaction_id", ""));
							orderBena.setBody(result.data.optString("body", ""));
							orderBena.setMchOrderNo(result.data.optString("order_no", ""));
							orderBena.setMchName(result.data.optString("mch_name", ""));
							orderBena.setOpenID(result.data.optString("sub_openid", ""));
							orderBena.setMessage(result.data.optString("message", ""));
							orderBena.setResCode(result.data.optString("status", ""));
							return orderBena;
						} else {
							listener.onError(result.data.getString("message"));
						}
					} else {
						switch (result.resultCode) {
						case -1:
							listener.onError("网络连接不可用，请检查你网络连接");
							break;
						case -3:
							listener.onError("请求服务连接失败，请稍候再试");
							break;
						case -4:
							listener.onError("请求连接超时，请稍候再试");
							break;
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "createNativeOrder method error " + e.getMessage());
					// An exception is logged and reported to the listener as a failure to confirm
					// the result.
					listener.onError("查询确认结果失败");
					return null;
				}
				return null;
			}
		};
		ThreadHelper.executeWithCallback(executable, listener);
	}

}
