/*
 * Holds what a failed request reports to callers: a tip text, an optional HTTP code, a state code
 * and an optional cause. It is filled by setters, as ApiClient's callback path does, or from a
 * Throwable, and getErrorMessage picks the most specific text available.
 */
package com.talvinix.vvsdk.api3;

import android.text.TextUtils;

import com.talvinix.vvsdk.api2.ApiException;
import com.talvinix.vvsdk.config.StatusMessages;

import org.json.JSONException;

/**
 * 封装请求错误信息
 */
public class ApiError {

    private String tipMsg;
    private Integer httpCode;
    private Integer stateCode;
    private Throwable cause;

    public ApiError() {

    }

    /**
     * Only ApiException and JSONException are unpacked; any other throwable sets just the cause,
     * whose message getErrorMessage then uses.
     */
    public ApiError(Throwable throwable) {
        this.cause = throwable;
        if (throwable instanceof ApiException) {
            this.tipMsg = ((ApiException) throwable).getTipMsg();
            this.httpCode = ((ApiException) throwable).getHttpErrorCode();
            this.stateCode = ((ApiException) throwable).getStateCode();
        } else if (throwable instanceof JSONException) {
            this.stateCode = -2;
            this.tipMsg = StatusMessages.getMessage(-2);
        }
    }

    public boolean isHttpError() {
        return httpCode != null && httpCode.intValue() != 200;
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

    /**
     * Returns -7 when no state code was set.
     */
    public Integer getStateCode2() {
        return stateCode == null ? -7 : stateCode;
    }

    public void setStateCode(Integer stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * Order of preference: an explicit tip, then the text for the state code with the HTTP code
     * appended for -4, then the cause's message, then a fixed fallback text.
     */
    public String getErrorMessage() {
        if (!TextUtils.isEmpty(tipMsg)) {
            return tipMsg;
        }

        if (stateCode != null) {
            if (stateCode.intValue() == -4 && httpCode != null) {
                return StatusMessages.getMessage(stateCode.intValue()) + "(httpCode:" + httpCode + ")";
            }
            return StatusMessages.getMessage(stateCode);
        } else if (cause != null) {
            return cause.getMessage();
        }
        return "未知错误";
    }
}
