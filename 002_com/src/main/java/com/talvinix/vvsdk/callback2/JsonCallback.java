/*
 * Adapts ApiClient.ApiCallback into a typed flow: onSuccess runs parse and then handleResult,
 * onError calls handleError directly, and onFinish follows either way.
 */
package com.talvinix.vvsdk.callback2;

import com.talvinix.vvsdk.api3.ApiClient;
import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.util.CrashHandler;

import org.json.JSONException;

public abstract class JsonCallback<T> implements ApiClient.ApiCallback {
    @Override
    public final void onSuccess(String s) {
        try {
            T r = parse(s);
            try {
                // Exceptions thrown by handleResult go to CrashHandler and are not turned into an
                // ApiError, so handleError never sees them.
                handleResult(r);
            } catch (Exception e) {
                e.printStackTrace();
                CrashHandler.getInstance().reportCrash(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ApiError apitError = new ApiError();
            // A JSONException from parse gets state code -2; any other failure thrown by parse
            // gets -3.
            if (e instanceof JSONException) {
                apitError.setStateCode(-2);
            } else {
                apitError.setStateCode(-3);
            }
            handleError(apitError);
        }
        onFinish();
    }

    @Override
    public final void onError(ApiError apitError) {
        handleError(apitError);
        onFinish();
    }

    protected abstract T parse(String s) throws JSONException;

    protected void onFinish() {
    }

    protected abstract void handleResult(T r);
    protected abstract void handleError(ApiError apitError);

}
