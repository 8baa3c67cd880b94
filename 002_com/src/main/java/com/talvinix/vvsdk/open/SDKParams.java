/*
 * Wraps a string-keyed HashMap of arbitrary values that is passed around as parameters. put and
 * putAll return the same instance so calls can be chained, and get falls back to a caller-given
 * default when a key is missing.
 */
package com.talvinix.vvsdk.open;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SDKParams implements Serializable {

    /**
     * For an instance to serialize, every stored value must itself be Serializable, because the
     * map is written out as a field.
     */
    private Map<String, Object> mapParam = new HashMap<>();

    public SDKParams() {
    }

    public SDKParams(String key, Object value) {
        mapParam.put(key, value);
    }

    public boolean isEmpty() {
        return mapParam.isEmpty();
    }

    /**
     * Copies the entries of another instance; a null or empty source gives an empty map, and the
     * stored values are shared rather than cloned.
     */
    public SDKParams(SDKParams sdkParams) {
        if (sdkParams != null && !sdkParams.isEmpty()) {
            mapParam.putAll(sdkParams.mapParam);
        }
    }

    public boolean contains(String key) {
        return mapParam.containsKey(key);
    }

    public SDKParams put(String key, Object value) {
        mapParam.put(key, value);
        return this;
    }

    public SDKParams putAll(Map<String, Object> valueMap) {
        mapParam.putAll(valueMap);
        return this;
    }

    public Iterator<Map.Entry<String, Object>> iterator() {
        if (mapParam != null) {
            return mapParam.entrySet().iterator();
        } else {
            return null;
        }
    }

    /**
     * A key stored with a null value is treated as absent. The cast is unchecked, so a value of
     * another type than T fails with ClassCastException only where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object value = mapParam.get(key);
        if (value == null) {
            value = defaultValue;
        }
        return (T) value;
    }

    @Override
    public String toString() {
        return mapParam.toString();
    }

    /**
     * Null-tolerant form: a null param returns defaultValue without any lookup.
     */
    public static <T> T get(SDKParams param, String key, T defaultValue) {
        if (param == null) {
            return defaultValue;
        }
        return param.get(key, defaultValue);
    }

    public void remove(String key) {
        mapParam.remove(key);
    }
}
