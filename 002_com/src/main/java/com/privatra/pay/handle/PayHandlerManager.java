/*
 * Keeps a process-wide registry of Android Handlers grouped under integer keys and fans payment
 * events out to them. Callers register a Handler under a key, and producers call one of the
 * notifyMessage overloads with that key. Every Handler in that key's list then receives its own
 * Message on its Looper's queue. The shared static map is created again if it is null, and a key
 * stays in it only while its list is non-empty.
 */
package com.privatra.pay.handle;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PayHandlerManager {

	private static final String LOG_TAG = PayHandlerManager.class
			.getCanonicalName();
	/**
	 * Maps each key to its handlers in registration order; it is public and static, so any code
	 * can read it or replace it.
	 */
	public static HashMap<Integer, ArrayList<Handler>> systemHandler = new HashMap<Integer, ArrayList<Handler>>();

	// 位置码
	// 扫码
	public static final int PAY_WFT_SACN = 0;

	// 刷卡支付
	public static final int PAY_WFT_MICRO = 6;
	// 刷卡支付成功
	public static final int PAY_WFT_MICRO_SUCCES = 7;
	// 刷卡支付失败
	public static final int PAY_WFT_MICRO_FAILED = 8;

	// 支付宝app支付
	public static final int ZFB_WFT_APP = 1;
	// 支付宝app支付成功
	public static final int ZFB_WFT_APP_SUCCES = 0;
	// 支付宝app支付确认中
	public static final int ZFB_WFT_APP_CONFIRM = 2;

	// 微信app支付
	public static final int WX_WFT_APP = 3;
	// 微信app支付成功
	public static final int WX_WFT_APP_SUCCESS = 4;
	// 微信app支付失败
	public static final int WX_WFT_APP_FAILED = 5;
	// 手机没有安装微信
	public static final int WX_WFT_APP_NOAPY = -1;

	// h5支付
	public static final int PAY_H5_SUCCES = 0;
	/**
	 * Result codes share values with codes in other groups: 0 appears three times and -1 twice, so
	 * a receiver has to read a code together with the key it arrived under.
	 */
	public static final int PAY_H5_FAILED = -1;
	public static final int PAY_H5_RESULT = 9;

	/**
	 * 注册消息监听器
	 *
	 * @param _key
	 *            消息类型
	 * @param _handler
	 *            消息监听器
	 */
	public static void registerHandler(int _key, Handler _handler) {
		// Recreates the map if the public field was set to null, so the lookup below cannot
		// dereference null.
		if (systemHandler == null)
			systemHandler = new HashMap<Integer, ArrayList<Handler>>();
		ArrayList<Handler> handlers = systemHandler.get(_key);
		if (handlers == null)
			handlers = new ArrayList<Handler>();
		// There is no duplicate check, so a handler registered twice gets every notification
		// twice.
		handlers.add(_handler);
		// The list is put back on every call so that a newly created list gets stored; for an
		// existing list this replaces the entry with the same list.
		systemHandler.put(_key, handlers);
	}

	/**
	 * 取消注册消息监听器
	 *
	 * @param key
	 *            消息类型
	 * @param _handler
	 *            消息监听器
	 */
	public static void unregisterHandler(int key, Handler _handler) {
		if (systemHandler == null)
			systemHandler = new HashMap<Integer, ArrayList<Handler>>();
		ArrayList<Handler> handlers = systemHandler.get(key);
		if (handlers != null) {
			// ArrayList.remove(Object) drops only the first match, so a handler registered twice
			// stays registered once.
			handlers.remove(_handler);
			// Removes the key once its list is empty, so later lookups for that key return null
			// and notify does nothing.
			if (handlers.size() <= 0)
				systemHandler.remove(key);
		}
	}

	/**
	 * 向所有监听器分发消息
	 *
	 * @param key
	 *            消息类型
	 * @param msg
	 *            分发消息
	 */
	public static void notifyMessage(int key, Message msg) {
		if (systemHandler == null)
			systemHandler = new HashMap<Integer, ArrayList<Handler>>();
		// Holds the map instance's monitor while the key's list is read and iterated.
		synchronized (systemHandler) {
			ArrayList<Handler> handlers = systemHandler.get(key);
			if (handlers != null) {
				for (Handler _handler : handlers) {
					if (_handler != null) {
						try {
							// Each handler gets a new Message copied from msg's what, arg1, arg2
							// and obj, because an Android Message can sit in only one queue at a
							// time; for example, msg.what=7 reaches each handler as what=7.
							_handler.sendMessage(_handler.obtainMessage(
									msg.what, msg.arg1, msg.arg2, msg.obj));
						} catch (Exception ex) {
							// A failure for one handler is only logged, and the loop goes on to
							// the remaining handlers.
							Log.d(LOG_TAG, ex.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * 向所有监听器分发消息
	 *
	 * @param key
	 *            消息类型
	 * @param what
	 *            消息后续类型
	 * @param obj
	 *            分发数据
	 */
	public static void notifyMessage(int key, int what, Object obj) {
		if (systemHandler == null)
			systemHandler = new HashMap<Integer, ArrayList<Handler>>();
		synchronized (systemHandler) {
			ArrayList<Handler> handlers = systemHandler.get(key);
			if (handlers != null) {
				for (Handler _handler : handlers) {
					// obtainMessage(what, obj) leaves arg1 and arg2 at 0.
					if (_handler != null)
						_handler.sendMessage(_handler.obtainMessage(what, obj));
				}
			}
		}
	}

	/**
	 * 向所有监听器分发消息
	 *
	 * @param key
	 *            消息类型
	 * @param what
	 *            消息后续类型
	 */
	public static void notifyMessage(int key, int what) {
		if (systemHandler == null)
			systemHandler = new HashMap<Integer, ArrayList<Handler>>();
		synchronized (systemHandler) {
			ArrayList<Handler> handlers = systemHandler.get(key);
			if (handlers != null) {
				for (Handler _handler : handlers) {
					// Only the what code is delivered; obj is null and both args are 0.
					if (_handler != null)
						_handler.sendEmptyMessage(what);
				}
			}
		}
	}

}
