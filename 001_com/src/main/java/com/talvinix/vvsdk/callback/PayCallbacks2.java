/*
 * Pay-channel callbacks: ListCallback receives the loaded channel list, a Notice detail, or
 * failure as an ApiError or as a tip message with an HTTP code; ConfirmCallback reports the chosen
 * channel and a pass/fail check.
 */
package com.talvinix.vvsdk.callback;

import com.talvinix.vvsdk.api3.ApiError;
import com.talvinix.vvsdk.model.Notice;
import com.talvinix.vvsdk.model.PayChannelList;
import java.util.List;

public interface PayCallbacks2 {
    interface ListCallback { // 列表回调
        void onListLoaded(List<PayChannelList.PayChannel> payChannels); // 加载到支付通道列表
        void onLoadFailed(ApiError error); // 加载失败
        void onFailed(String tipMsg, Integer httpErrorCode);
        void onDetailLoaded(Notice detail);
    }

    interface ConfirmCallback { // 支付信息确认回调
        void onItemSelected(PayChannelList.PayChannel payChannel);
        void onCheckResult(boolean pass);
    }

}
