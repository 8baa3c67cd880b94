/*
 * Serializable holder for a game's appId, appKey and orientation, filled through setters; appKey
 * and the app sign are one value kept in a single field.
 */
package com.talvinix.vvsdk.open;

import java.io.Serializable;

/**
 * 游戏接口参数信息
 *
 */
public class GameParamInfo implements Serializable {
    private static final long serialVersionUID = -764793689144915374L;

    private String appId;
    private String appKey;

    /**
     * Stays null until setOrientation is called.
     */
    private VVOrientation mOrientation = null;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public VVOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(VVOrientation orientation) {
        mOrientation = orientation;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 对外提供的游戏app签名，与appKey相同
     * @return appKey
     */
    public String getAppSign() {
        return appKey;
    }

    public void setAppSign(String appSign) {
        // Writes appKey, so whichever of setAppKey and setAppSign runs last wins.
        this.appKey = appSign;
    }
}
