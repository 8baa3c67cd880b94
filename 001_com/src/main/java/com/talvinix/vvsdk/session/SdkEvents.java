/*
 * Sends SDK results to the game as numbered events through EventPublisher, one method per outcome.
 * Most methods post the publish to the main thread with ThreadUtils, so callers may use any
 * thread; publishPayResult publishes directly on the calling thread. Some also show a toast, and
 * exitApp publishes the exit code before tearing down the process.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

/**
 * SDK事件回调
 */
public class SdkEvents {

    /**
     * 登录成功回调
     */
    public static void publishLoginSuccess() {
        // Account state is read inside the posted runnable, so it reflects the account when the
        // main thread runs it, not at call time.
        Logger.info("--event-->publishLoginSuccess");
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                EventPublisher.instance().publish(4, AccountManager.getCurrentAccount().isTrusteeship(), AccountManager.isAutoLoginAllowed());
            }
        });
    }

    /**
     * 登录失败回调
     *
     * @param message 失败提示信息
     */
    public static void publishLoginFailure(final String message) {
        Logger.info("--event-->publishLoginFailure");
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                EventPublisher.instance().publish(5, message);
            }
        });
    }

    /**
     * 退出成功回调
     */
    public static void publishExitSuccess() {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // Uses code 15, the same one exitApp publishes before ending the process.
                EventPublisher.instance().publish(15, "退出成功");
            }
        });
    }

    /**
     * 退出取消回调
     */
    public static void publishExitCancel() {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                EventPublisher.instance().publish(16, "退出取消");
            }
        });
    }

    /**
     * 注销成功回调
     *
     * @param message 回调信息
     */
    public static void publishLogoutSuccess(final String message) {
        Logger.info("--event-->publishLogoutSuccess");
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // An empty or null message falls back to a default text; the toast and the event
                // carry the same text.
                String tipMessage = TextUtils.isEmpty(message) ? "注销成功" : message;
                ToastUtil.showShort(tipMessage);
                EventPublisher.instance().publish(13, tipMessage);
            }
        });
    }

    /**
     * 初始化成功回调
     */
    public static void publishInitSuccess() {
        Logger.info("--event-->publishInitSuccess");
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                EventPublisher.instance().publish(1, CommonParams.getAppId());
            }
        });
    }

    /**
     * 初始化失败回调
     *
     * @param message 回调信息
     */
    public static void publishInitFailure(final String message) {
        Logger.info("--event-->publishInitFailure");
        String msg = message;
        // When Validator.isBlank reports the message blank, a default failure text is used.
        if (Validator.isBlank(message)) {
            msg = "SDK初始化失败";
        }

        // ToastUtil is called right away on the calling thread, before the event is posted.
        ToastUtil.showShort(msg);

        // A final copy is needed because the anonymous Runnable can only capture effectively final
        // locals, and msg is reassigned.
        final String finalMessage = msg;
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                EventPublisher.instance().publish(2, finalMessage);
            }
        });
    }

    /**
     * 支付结果回调
     * 0、支付失败
     * 1、支付成功
     * 2、支付取消
     * 3、支付状态未知
     */
    public static void publishPayResult(int state) {
        // Maps state to event codes: 1 to 6, 0 to 7, 2 to 8, 3 to 9; any other state publishes
        // nothing.
        if (state == 1) {
            EventPublisher.instance().publish(6, "支付成功");
        } else if (state == 0) {
            EventPublisher.instance().publish(7, "支付失败");
        } else if (state == 2) {
            EventPublisher.instance().publish(8, "支付取消");
        } else if (state == 3) {
            EventPublisher.instance().publish(9, "支付状态未知");
        }
    }

    /**
     * 退出游戏
     */
    public static void exitApp() {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    EventPublisher.instance().publish(15, "退出成功");
                    // The teardown waits 500 ms on the main thread so listeners of code 15 run
                    // before all activities are finished and the process is killed.
                    ThreadUtils.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ActivityTracker.finishAll();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
