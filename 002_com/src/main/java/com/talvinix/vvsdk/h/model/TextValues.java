package com.talvinix.vvsdk.h.model;

import android.text.TextUtils;

/**
 * 支付角色异常上报参数
 */
public class TextValues {
    private String code; // 游戏订单号
    private String name; // 原角色id
    private String note; // 平台订单号
    private String title; // 原角色名

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }
}
