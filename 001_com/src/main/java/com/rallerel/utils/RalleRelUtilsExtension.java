/*
 * Entry point of the AIR native extension: initialize and dispose do nothing, and each
 * createContext call returns a new RalleRelUtilsContext, whatever extId it gets.
 */
package com.rallerel.utils;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class RalleRelUtilsExtension implements FREExtension {
    private static final String TAG = "RalleRelUtilsExtension";

    @Override
    public void initialize() {

    }

    /**
     * 创建上下文
     *
     * @param extId
     *
     * @return
     */
    @Override
    public FREContext createContext(String extId) {
        Log.d(TAG, "createContext: ");
        return new RalleRelUtilsContext();
    }

    /**
     * 释放资源
     */
    @Override
    public void dispose() {

    }
}
