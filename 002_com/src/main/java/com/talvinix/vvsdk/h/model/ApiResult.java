package com.talvinix.vvsdk.h.model;

/**
 * 日志上报内容
 */
public class ApiResult {
    private Integer code; // 日志类型
    private String message; // 日志内容
    private String data; // userId

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
