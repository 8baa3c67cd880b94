/*
 * Exception that carries either a server error (api name, state code, description, user message)
 * or an HTTP status code, and turns it into one readable tip. The tip prefers the user message,
 * then the description, then the HTTP code, then the state code. getMessage returns that tip, so
 * logs show it too.
 */
package com.talvinix.vvsdk.api2;

import android.text.TextUtils;

public class ApiException extends Exception {

    private Integer httpErrorCode;
    private String message;  // 错误返回：提示用户
    private int stateCode; // 错误返回：错误码
    private String desc; // 错误返回：错误描述

    private String apiName; // 错误接口

    public  ApiException(String apiName, int stateCode, String desc, String message) {
        // Superclass message prefers message and falls back to desc; the HTTP constructors leave
        // it unset, which the getMessage override covers.
        super(!TextUtils.isEmpty(message) ? message : desc);
        this.apiName = apiName;
        this.stateCode = stateCode;
        this.desc = desc;
        this.message = message;
    }

    public ApiException(Integer httpErrorCode) {
        super();
        this.httpErrorCode = httpErrorCode;
    }

    public ApiException(String apiName, Integer httpErrorCode) {
        super();
        this.apiName = apiName;
        this.httpErrorCode = httpErrorCode;
    }

    public String getTipMsg() {
        String tipMsg;
        if (!TextUtils.isEmpty(message)) tipMsg = message; // 优先使用用户提示
        else if (!TextUtils.isEmpty(desc)) tipMsg = desc;  // 其次使用错误描述
        else if (httpErrorCode != null) { // 有httpErrorCode时为http请求错误
            // For example, an HTTP 404 with no message or desc gives "http code:404".
            tipMsg = "http code:" + httpErrorCode;
        } else tipMsg = "state code:" + stateCode; // 其余情况使用stateCode
        return tipMsg;
    }

    @Override
    public String getMessage() {
        return getTipMsg();
    }

    /**
     * 仅http请求错误时有值
     * @return http错误码
     */
    public Integer getHttpErrorCode() {
        return httpErrorCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getApiName() {
        return apiName;
    }
}
