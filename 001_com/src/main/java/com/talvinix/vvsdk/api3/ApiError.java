/*
 * Wraps a request failure for callers. The Throwable constructor copies the tip message, HTTP code
 * and state code out of an ApiException, or marks a JSONException with state -2 and its status
 * text; other throwables keep only the cause. getErrorMessage then returns the most specific text
 * it holds.
 */
package com.talvinix.vvsdk.api3;

import android.text.TextUtils;

import com.talvinix.vvsdk.api2.ApiException;
import com.talvinix.vvsdk.config.StatusMessages;

import org.json.JSONException;

/**
 * 错误信息
 */
public class ApiError {
    /** 异常 */
    private Throwable cause;
    /** 错误状态值 */
    private Integer stateCode;
    /** 提示错误信息 */
    private String tipMsg;
    /** http请求 错误代码 */
    private Integer httpCode;

    public ApiError() {
    }

    public ApiError(Throwable t) {
        cause = t;
        if (cause instanceof ApiException) {
            // The local name shadows the field; both refer to t here.
            ApiException cause = (ApiException) t;
            tipMsg = (cause).getTipMsg();
            httpCode = cause.getHttpErrorCode();
            stateCode = (cause).getStateCode();
        }
        else if (cause instanceof JSONException) {
            stateCode = -2;
            tipMsg = StatusMessages.getMessage(-2);
        }

    }

    /**
     * http请求是否存在错误
     */
    public boolean isHttpError() {
        // A null code means no HTTP code was recorded, so it does not count as an HTTP error.
        return httpCode != null && httpCode != 200;
    }

    public Integer getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(Integer httpCode) {
        this.httpCode = httpCode;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    public void setStateCode(Integer stateCode) {
        this.stateCode = stateCode;
    }

    public Integer getStateCode2() {
        // A null state maps to -7, so callers always get a number.
        return stateCode == null ? -7 : stateCode;
    }

    /**
     * 错误消息
     */
    public String getErrorMessage() {
        // Order is: non-empty tip, then state text, then cause message, then a fixed fallback;
        // e.g. no tip, state -4 and httpCode 500 give the -4 text followed by "(httpCode:500)".
        if (!TextUtils.isEmpty(tipMsg)) {
            return tipMsg;
        } else if (stateCode != null) {
            if (stateCode == -4 && httpCode != null) {
                return StatusMessages.getMessage(stateCode) + "(httpCode:" + httpCode + ")";
            }
            return StatusMessages.getMessage(stateCode);
        } else if (cause != null) {
            return cause.getMessage();
        }
        return "未知错误";
    }
}
