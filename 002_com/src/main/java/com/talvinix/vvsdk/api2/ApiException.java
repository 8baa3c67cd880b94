/*
 * Carries an API failure either as a server state code with a description and message, or as an
 * HTTP status code. It turns whichever of these is present into one display string. getMessage
 * delegates to getTipMsg, so the standard Throwable message follows the same fallback order.
 */
package com.talvinix.vvsdk.api2;

import android.text.TextUtils;

public class ApiException extends Exception {
    private String apiName;
    private String message;
    private String desc;
    private int stateCode;
    private Integer httpErrorCode;

    public ApiException(String apiName, int stateCode, String desc, String message) {
        super(TextUtils.isEmpty(message) ? desc : message);
        this.apiName = apiName;
        this.stateCode = stateCode;
        this.desc = desc;
        this.message = message;
    }

    public ApiException(Integer httpErrorCode) {
        this.httpErrorCode = httpErrorCode;
    }

    public ApiException(String apiName, Integer httpErrorCode) {
        this.apiName = apiName;
        this.httpErrorCode = httpErrorCode;
    }

    /**
     * Falls back in order: message, then desc, then HTTP code, then state code. Example: with
     * message and desc empty and httpErrorCode 404, it returns "http code:404".
     */
    public String getTipMsg() {
        if (!TextUtils.isEmpty(this.message)) {
            return this.message;
        }
        if (!TextUtils.isEmpty(this.desc)) {
            return this.desc;
        }
        if (this.httpErrorCode != null) {
            return  "http code:" + this.httpErrorCode;
        }
        return "state code:" + this.stateCode;
    }

    @Override
    public String getMessage() {
        return getTipMsg();
    }

    public Integer getHttpErrorCode() {
        return this.httpErrorCode;
    }

    public int getStateCode() {
        return stateCode;
    }

    public String getApiName() {
        return apiName;
    }

}
