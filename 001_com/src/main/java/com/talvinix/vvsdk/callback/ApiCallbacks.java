/*
 * Shared callbacks: a no-argument completion signal, and a list callback that delivers
 * BlackBeanList items or an ApiError when loading fails.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.model.BlackBeanList;
import java.util.List;

public interface ApiCallbacks {

    // 通用完成回调-------------------------------------
    interface Done {
        void onDone();
    }

    // 黑名单回调--------------------------------------------------------
    interface DataCallback {
        void onItemsLoaded(List<BlackBeanList.BlackBeanItem> items);

        void onLoadFailed(ApiError error);
    }
}
