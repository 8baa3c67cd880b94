/*
 * Provides plain HttpURLConnection GET and POST helpers with URL-encoded parameters; they do no
 * signing, host failover or JSON state check. The sync methods run the request on the calling
 * thread, pass the body or a failure to the optional ResultCallback, and also return the body. The
 * async methods run the sync ones on a new Thread per call, so callbacks arrive on that thread.
 */
package com.talvinix.vvsdk.api3;

import android.text.TextUtils;

import com.talvinix.vvsdk.session.CrashReporter;
import com.talvinix.vvsdk.util.DebugLog;
import com.talvinix.vvsdk.util.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

/**
 * http get/post 请求
 */
public class HttpClient {

    /**
     * getSync catches its own exceptions, so this catch sees only what escapes it.
     */
    public static void getAsync(final String url, final Map<String, String> params, final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    getSync(url, params, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }.start();
    }

    /**
     * 同步请求
     */
    public static String getSync(String url, Map<String, String> params, ResultCallback callback) {
        // Stays null on any failure, including a non-200 reply.
        String result = null;

        HttpURLConnection connection = null;
        InputStreamReader input = null;
        try {
            String fullUrl = null;

            // A non-null map always adds ?, even when buildQuery yields an empty string.
            if (params != null) {
                String paramStr = buildQuery(params, "UTF-8");
                fullUrl = url + "?" + paramStr;
            } else {
                fullUrl = url;
            }

            DebugLog.logDebug("the fullUrl is " + fullUrl);

            URL url2 = new URL(fullUrl);
            connection = (HttpURLConnection) url2.openConnection();
            // Both read and connect timeouts are 5 s; a timeout ends in the catch and calls
            // onFailure.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            // 读取返回输入流
            System.out.println("http code: " + connection.getResponseCode());
            // getResponseCode performs the request; only 200 counts as success, and any other code
            // calls onFailure.
            if (connection.getResponseCode() == 200) {
                input = new InputStreamReader(connection.getInputStream());
                BufferedReader bufReader = new BufferedReader(input);
                StringBuffer buff = new StringBuffer();
                String line = null;
                // Lines are appended without their line breaks, so a multi-line body comes back
                // joined into one line.
                while ((line = bufReader.readLine()) != null) {
                    buff.append(line);
                }
                result = buff.toString();
                // onSuccess runs inside the try, so if it throws, the catch below calls onFailure
                // as well.
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else {
                Logger.error("get connection failed. code:" + connection.getResponseCode() + ";url:" + fullUrl);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure();
            }
        } finally {
            // On every path the connection is disconnected and the reader closed.
            if (connection != null) {
                connection.disconnect();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    public static void postAsync(final String url, final Map<String, String> params, final ResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                try {
                    postSync(url, params, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
        }.start();
    }

    /**
     * 同步请求
     */
    public static String postSync(String url, Map<String, String> params, ResultCallback callback) {
        // Starts as an empty string, so a failed POST returns empty text rather than null.
        String result = new String();
        HttpURLConnection connection = null;
        InputStreamReader input = null;
        Integer httpCode = null;
        try {
            String paramStr = "";

            if (params != null) {
                // Parameters go only in the body; the url is used as given.
                paramStr = buildQuery(params, "UTF-8");
            }

            DebugLog.logInfo("url: " + url + paramStr);

            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setDoInput(true);
            // setDoOutput together with POST sends the encoded query as an
            // application/x-www-form-urlencoded body.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());

            // writeBytes keeps only the low byte of each char; buildQuery's URLEncoder output is
            // ASCII, so no data is lost.
            dos.writeBytes(paramStr);
            dos.flush();
            dos.close();

            // 读取返回输入流
            httpCode = connection.getResponseCode();
            Logger.info("http state code : " + httpCode);
            if (httpCode == 200) {
                input = new InputStreamReader(connection.getInputStream());
                BufferedReader bufReader = new BufferedReader(input);
                StringBuffer buff = new StringBuffer();
                String line = null;
                while ((line = bufReader.readLine()) != null) {
                    buff.append(line);
                }
                result = buff.toString();
                DebugLog.logInfo("result: " + result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else {
                Logger.error("post connection failed. code:" + connection.getResponseCode() + ";url:" + url);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // CrashReporter.reportError gets 0 as its third argument when a non-200 code was read
            // before the exception, and null otherwise. A non-200 reply without an exception is
            // not reported.
            Integer realCode = null;
            if (httpCode != null && httpCode.intValue() != 200) {
                realCode = 0;
            }
            CrashReporter.reportError(e, null, realCode);
            if (callback != null) {
                callback.onFailure();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * url参数编码后连接成字符串
     */
    private static String buildQuery(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        // Skips entries whose key or value is empty or null, encodes both sides, and joins the
        // rest with & in the map's iteration order. Example: {a=1 2, b=} gives a=1+2.
        StringBuilder query = new StringBuilder();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                String key2 = URLEncoder.encode(key, charset);
                String value2 = URLEncoder.encode(value, charset);
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(key2).append("=").append(value2);
            }
        }

        return query.toString();
    }

    /**
     * onSuccess receives the body of a 200 reply; onFailure carries no detail.
     */
    public interface ResultCallback {

        void onSuccess(String result);

        void onFailure();
    }
}
