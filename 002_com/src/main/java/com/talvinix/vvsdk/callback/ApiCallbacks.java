/*
 * Declares a no-argument completion hook and a callback that receives either a loaded item list or
 * an ApiError.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.model.BlackBeanList.BlackBeanItem;

import java.util.List;

public interface ApiCallbacks {

    interface Done {
        void onDone();
    }

    interface DataCallback {
        void onItemsLoaded(List<BlackBeanItem> list);

        void onLoadFailed(ApiError error);
    }

}
