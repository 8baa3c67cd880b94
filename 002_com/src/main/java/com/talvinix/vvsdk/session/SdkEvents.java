/*
 * Publishes SDK results to EventPublisher under integer codes: 1 and 2 for init success and
 * failure, 4 and 5 for login, 6 to 9 for payment, 13 for logout, and 15 and 16 for exit success
 * and cancel. Every method except publishPayResult posts its publish to the main thread through
 * ThreadUtils.postToMain. exitApp publishes exit success, then finishes the tracked activities and
 * kills the process 500 ms later.
 */
package com.talvinix.vvsdk.session;

import android.text.TextUtils;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api3.CommonParams;
import com.talvinix.vvsdk.event.EventPublisher;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.util.Validator;

public class SdkEvents
{
    public static void publishLoginSuccess()
    {
        Logger.info("--event-->publishLoginSuccess");

        // The account flags are read inside the runnable when it runs on the main thread, not at
        // the time of this call.
        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                EventPublisher.instance().publish
                    (
                        4, AccountManager.getCurrentAccount().isTrusteeship(), AccountManager.getCurrentAccount().isAutoLoginAllowed()
                    );
            }
        });
    }

    public static void publishLoginFailure(String message)
    {
        Logger.info("--event-->publishLoginFailure");
        // Copied into a final local so the anonymous Runnable can capture it.
        final String msg = message;

        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                EventPublisher.instance().publish
                    (
                        5, msg
                    );
            }
        });

    }

    public static void publishExitSuccess()
    {
        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                EventPublisher.instance().publish
                    (
                        15, "退出成功"
                    );
            }
        });
    }

    public static void publishExitCancel()
    {
        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                EventPublisher.instance().publish
                    (
                        16, "退出取消"
                    );
            }
        });
    }

    public static void publishLogoutSuccess(String message)
    {
        Logger.info("--event-->publishLogoutSuccess");

        final String s = message;
        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                // An empty message falls back to the default logout text; that same text is both
                // toasted and published on the main thread.
                String msg = TextUtils.isEmpty(s) ? "注销成功" : s;
                ToastUtil.showShort(msg);
                EventPublisher.instance().publish(13, msg);
            }
        });
    }

    public static void publishInitSuccess()
    {
        Logger.info("--event-->publishInitSuccess");

        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                EventPublisher.instance().publish
                    (
                        1, CommonParams.getAppId()
                    );
            }
        });


    }

    public static void publishInitFailure(String s)
    {
        Logger.info("--event-->publishInitFailure");

        // A blank message is replaced with the default failure text, and the toast shows on the
        // calling thread before the event is posted.
        final String msg = Validator.isBlank(s) ? "SDK初始化失败" : s;
        ToastUtil.showShort(msg);

        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {

                EventPublisher.instance().publish
                    (
                        2, msg
                    );
            }
        });
    }

    /**
     * Maps results 1, 0, 2 and 3 to events 6, 7, 8 and 9 (success, failure, cancel, unknown); any
     * other value publishes nothing. Unlike the other methods, this one publishes on the caller's
     * thread.
     */
    public static void publishPayResult(int result)
    {
        if (result == 1)
        {
            EventPublisher.instance().publish(6, "支付成功");

        }
        else if (result == 0)
        {
            EventPublisher.instance().publish(7, "支付失败");
        }
        else if (result == 2)
        {
            EventPublisher.instance().publish(8, "支付取消");
        }
        else if (result == 3)
        {
            EventPublisher.instance().publish(9, "支付状态未知");
        }
    }

    /**
     * Publishes code 15 directly inside the main-thread runnable, then schedules the shutdown 500
     * ms later, also on the main thread.
     */
    public static void exitApp()
    {
        ThreadUtils.postToMain(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    EventPublisher.instance().publish
                        (
                            15, "退出成功"
                        );


                    ThreadUtils.postToMainDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Activities are finished before the process is killed;
                                // System.exit runs only if killProcess returns, and any exception
                                // is printed.
                                ActivityTracker.finishAll();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 500L);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
