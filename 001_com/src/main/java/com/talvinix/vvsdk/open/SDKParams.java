/*
 * String-keyed map of parameters with chained put calls and typed reads that fall back to a
 * default; the map is serialized with the object, so its values must be serializable too.
 */
package com.talvinix.vvsdk.open;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 对外接口参数类 用于支付等接口传速用
 */
public class SDKParams implements Serializable{
	private Map<String, Object> mapParam = new HashMap<String,Object>();

	public SDKParams() {

	}

	public SDKParams(SDKParams sdkParams) {
		if (sdkParams != null && !sdkParams.isEmpty()) {
			// Copies the entries, not the values, so both instances share the same value objects.
			mapParam.putAll(sdkParams.mapParam);
		}
	}

	/**
	 * 该方法可以用.put的方式连续赋值，如：
	 * new SDKParams().put(key,value).put(key,value)
	 * @param key
	 * @param value
	 */
	public SDKParams(String key, Object value) {
		mapParam.put(key, value);
	}

	public boolean isEmpty(){ return mapParam.isEmpty(); }

	public boolean contains(String key) {
		return mapParam.containsKey(key);
	}

	public SDKParams put(String key, Object value) {
		mapParam.put(key, value);
		return this;
	}

	public SDKParams putAll(Map<String, Object> map){
		mapParam.putAll(map);
		return this;
	}

	/**
	 * 迭代器内参数如果用，请先使用各种判断
	 * @return
	 */
	public Iterator<Map.Entry<String, Object>> iterator() {
		if (mapParam != null) {
			return mapParam.entrySet().iterator();
		} else {
			return null;
		}
	}

	/**
	 * 取得指定Key的值，如果没有，则取默认值
	 * @param name
	 * @param defValue
	 * @param <T>
	 * @return
	 */
	public <T> T get(String name,T defValue){
		Object obj = mapParam.get(name);
		// A stored null also reads as defValue; the cast is unchecked, so a type mismatch surfaces
		// as a ClassCastException where the caller uses the result.
		return obj == null ? defValue : (T)obj;
	}

	@Override
	public String toString() {
		return mapParam.toString();
	}

	/**
	 * 取得非空实例中的指定Key，如果没有，则取默认值
	 * @param params
	 * @param key
	 * @param defValue
	 * @param <T>
	 * @return
	 */
	public static <T> T get(SDKParams params,String key,T defValue){
		// Example: get(null, key, 5) returns 5 without touching any map.
		return params == null ? defValue : params.get(key, defValue);
	}

	public void remove(String key) {
		mapParam.remove(key);
	}
}
