/*
 * Pairs ListCallback, a listener for channel lists, details and failures, with ConfirmCallback,
 * which a loader implements to accept a check result or a selected channel.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.model.Notice;
import com.talvinix.vvsdk.model.PayChannelList.PayChannel;

import java.util.List;

public interface PayCallbacks2 {

    interface ListCallback {

        void onListLoaded(List<PayChannel> list);

        void onLoadFailed(ApiError error);

        void onDetailLoaded(Notice notice);

        void onFailed(String errMsg, Integer stateCode);

    }

    interface ConfirmCallback {

        void onCheckResult(boolean success);

        void onItemSelected(PayChannel channel);

    }

}
