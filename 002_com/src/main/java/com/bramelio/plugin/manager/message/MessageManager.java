package com.bramelio.plugin.manager.message;

import com.bramelio.plugin.core.type.FunCode;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 报文的组装与解析。报文为 key=value&key=value 形式，应答带 signature 字段，
 * 签名内容为其余非空字段按key排序后的 key=value&... 串
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    /** 解析应答报文 */
    public HashMap parseMessage(String message) {
        return parseResponse(message);
    }

    /** 组装请求报文 */
    public static String buildMessage(FunCode funcode, Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("funcode=").append(funcode.getFuncode());
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            sb.append('&').append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /** 组装交易结果查询报文 */
    public static String buildQueryMessage(String orderNo) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("mhtOrderNo", orderNo);
        return buildMessage(FunCode.QUERY_SK001_RESULT, fields);
    }

    public static HashMap parseResponse(String response) {
        HashMap<String, String> map = new HashMap<>();
        if (response == null) {
            return map;
        }
        for (String pair : response.trim().split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }

    /** 应答的验签内容 */
    public static String buildSignContent(HashMap responseMap) {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Object key : responseMap.keySet()) {
            Object value = responseMap.get(key);
            if (!"signature".equals(key) && value != null && !"".equals(value)) {
                sorted.put(String.valueOf(key), String.valueOf(value));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
