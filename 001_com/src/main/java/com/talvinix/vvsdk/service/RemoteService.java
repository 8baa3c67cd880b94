/*
 * Takes a Bundle either from startService extras or from a message sent to the bound Messenger,
 * and passes it to PullLoginManager.parsePullInfo. Both paths go through handleData, which ends
 * with stopSelf. A service that still has bound clients stays alive until they unbind.
 */
package com.talvinix.vvsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.Nullable;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.session.PullLoginManager;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.Logger;

/**
 * 功能：远程调用Service
 */
public class RemoteService extends Service {
    /**
     * Built together with the service instance, so the no-argument Handler uses the looper of the
     * thread that creates the service, which is the main thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle bundle = intent.getExtras();
        handleData(bundle);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleData(Bundle bundle) {
        Logger.error(getPackageName() + ":RemoteService 启动");
        getApplicationContext();
        Logger.info("SDKContext.getCurrentGameActivity() : " + ActivityTracker.getGameActivity());
        PullLoginManager.parsePullInfo(bundle);
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        //绑定Service
        return messenger.getBinder();
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.info(AppUtils2.getPackageName2() + "---> 收到了消息");

            Bundle bundle = msg.getData();

            handleData(bundle);
        }
    }

}
