/*
 * Receives pull-login data either as start-command extras or as a Messenger message from a bound
 * client; both paths pass the Bundle to PullLoginManager.parsePullInfo and then ask the service to
 * stop.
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
import com.talvinix.vvsdk.util.CommonUtils;
import com.talvinix.vvsdk.util.Logger;

public class RemoteService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleData(intent.getExtras());
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleData(Bundle pullData) {
        Logger.error(getPackageName() + ":RemoteService 启动");
        getApplicationContext();
        Logger.info("SDKContext.getCurrentGameActivity() : " + ActivityTracker.getGameActivity());
        PullLoginManager.parsePullInfo(pullData);
        // Requests a stop after each handled bundle; a service that still has bound clients keeps
        // running until they unbind.
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * The no-argument Handler attaches to the looper of the thread that constructs the service, so
     * incoming messages are handled on that thread.
     */
    private final Messenger messenger = new Messenger(new MessageHandler());

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.info(CommonUtils.getAppPackageName() + "---> 收到了消息");
            Bundle data = msg.getData();
            handleData(data);
        }
    }
}
