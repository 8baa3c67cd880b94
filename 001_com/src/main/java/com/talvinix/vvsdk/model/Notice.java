package com.talvinix.vvsdk.model;

/**
 * 领取礼包得到的激活码
 */
public class Notice {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
