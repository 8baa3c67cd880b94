/*
 * Pairs a request address with its parsed JSON body and an integer code. The JSONObject reference
 * is stored and returned as given.
 */
package com.talvinix.vvsdk.model;

import org.json.JSONObject;

public class RawResponse {
    private String url;
    private JSONObject json;
    private int code;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
