/*
 * Acts as a single process-wide entry point to the game SDK. Most public calls reject a null
 * activity, make sure a channel implementation is installed in AppConfig, and then forward to one
 * SdkImpl. The channel comes from an explicit flag, the Taiwan-build check, or the
 * SQ_PLATFORM_FLAG manifest meta-data. The platform is chosen once, by whichever call first finds
 * AppConfig without one. Most forwarded calls are posted to the main thread with a new SDKParams
 * built from the caller's.
 */
package com.tormevex.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.talvinix.vvsdk.api.CpCheck;
import com.talvinix.vvsdk.api.SdkApi;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.api.SdkImpl;
import com.talvinix.vvsdk.event.SDKEventReceiver;
import com.talvinix.vvsdk.session.AccountManager;
import com.talvinix.vvsdk.session.AppConfig;
import com.talvinix.vvsdk.session.ChannelChecks;
import com.talvinix.vvsdk.util.AppUtils2;
import com.talvinix.vvsdk.util.CrashHandler;
import com.talvinix.vvsdk.util.Logger;
import com.talvinix.vvsdk.util.ThreadUtils;
import com.talvinix.vvsdk.util.ToastUtil;
import com.talvinix.vvsdk.open.SDKParams;
import com.talvinix.vvsdk.open.UserExtraData;
import com.talvinix.vvsdk.ui.activity.AtyMLH5;
import com.talvinix.vvsdk.ui.activity.AtyUserCenter;
import com.tormevex.sdk.channel.ChannelFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQPlatform {

    /**
     * The one implementation that every forwarded call reaches; it is created in the private
     * constructor together with the eager singleton.
     */
    private SdkApi sdkImpl;

    private static final SQPlatform instance = new SQPlatform();

    /**
     * Holds the flag that was last handed to ChannelFactory, and stays null until a flag is known.
     * Because it is never reset, a flag that produced no channel is reused on the next attempt
     * instead of being read again from the manifest.
     */
    private static Integer curPlatformFlag;


    /**
     * These flags are passed to defaultSdk(int) or read from SQ_PLATFORM_FLAG and turned into a
     * channel by ChannelFactory.createChannel; values 0 to 35 run without gaps.
     */
    public static final int PLATFORM_VV = 0;
    public static final int PLATFORM_5UWAN = 1;
    public static final int PLATFORM_9CSY = 2;
    public static final int PLATFORM_25VS = 3;
    public static final int PLATFORM_PYWAN = 4;
    public static final int PLATFORM_83YXW = 5;
    public static final int PLATFORM_87YXW = 6;
    public static final int PLATFORM_93SY = 7;
    public static final int PLATFORM_137GAME = 8;
    public static final int PLATFORM_168 = 9;
    public static final int PLATFORM_200SY = 10;
    public static final int PLATFORM_251GAME = 11;
    public static final int PLATFORM_718YX = 12;
    public static final int PLATFORM_917YOUXI = 13;
    public static final int PLATFORM_1766YOU = 14;
    public static final int PLATFORM_1799K = 15;
    public static final int PLATFORM_5266 = 16;
    public static final int PLATFORM_8000YX = 17;
    public static final int PLATFORM_BQWAN = 18;
    public static final int PLATFORM_C2WX = 19;
    public static final int PLATFORM_JUYOU8 = 20;
    public static final int PLATFORM_339SY = 21;
    public static final int PLATFORM_153WAN = 22;
    public static final int PLATFORM_780yx = 23;
    public static final int PLATFORM_631yx = 24;
    public static final int PLATFORM_439SY = 25;
    public static final int PLATFORM_755SY = 26;
    public static final int PLATFORM_811SY = 27;
    public static final int PLATFORM_975SY = 28;
    public static final int PLATFORM_455SY = 29;
    public static final int PLATFORM_255SY = 30;
    public static final int PLATFORM_288SY = 31;
    public static final int PLATFORM_998SY = 32;
    public static final int PLATFORM_3DSYW = 33;
    public static final int PLATFORM_Y8 = 34;
    public static final int PLATFORM_TianOu = 35;


    /**
     * These two flags are kept apart from the 0 to 35 run; 100 is picked automatically when
     * ChannelChecks.isTwsdk() holds.
     */
    public static final int PLATFORM_BOX76 = 99;
    public static final int PLATFORM_5uwanTw = 100;

    private SQPlatform() {
        sdkImpl = new SdkImpl();
    }

    //获取默认渠道的SDK
    public synchronized static SQPlatform defaultSdk() {
        return instance;
    }

    //获取指定平台的SDK
    public synchronized static SQPlatform defaultSdk(int platformFlag) {
        // Only the first flag counts: after defaultSdk(0) has installed a platform, a later
        // defaultSdk(3) still returns the instance but leaves channel 0 in AppConfig.
        initSpecificPlatform(platformFlag);
        return instance;
    }

    public static Integer getCurPlatformFlag() {
        return curPlatformFlag;
    }

    private static void initSpecificPlatform(int platformFlag) {
        // Unlike the activity overload, this version does not check whether the factory returned
        // null, so the flag is recorded either way.
        if (AppConfig.getPlatform() == null) {
            AppConfig.setPlatform(ChannelFactory.createChannel(platformFlag));
            curPlatformFlag = platformFlag;
        }
    }

    /**
     * Returns true when a platform is already installed or one could be created now, and false to
     * make the public caller return silently. Flag sources are tried in this order: the Taiwan
     * check, the flag stored earlier (for example from defaultSdk(int)), and then the manifest
     * meta-data.
     */
    private static boolean initSpecificPlatform(Activity activity) {
        if (AppConfig.getPlatform() == null) {
            if (ChannelChecks.isTwsdk()) {
                curPlatformFlag = PLATFORM_5uwanTw;
            } else if ("box76".equals("sq")) {
                // 编译期常量比较，当前构建恒为false
                curPlatformFlag = PLATFORM_BOX76;
            }

            int curFlag = 0;
            if (curPlatformFlag != null) {
                curFlag = curPlatformFlag;
            } else {
                ActivityTracker.init(activity);
                String str = AppUtils2.getMetaData(activity, "SQ_PLATFORM_FLAG");
                // When the key is missing or empty, a toast is shown and nothing is cached, so
                // every later call repeats the lookup and the toast.
                if (TextUtils.isEmpty(str)) {
                    ToastUtil.showLong("SQ_PLATFORM_FLAG没有配置!!!");
                    return false;
                }
                // Text that is not a number, such as "abc", makes Integer.valueOf throw
                // NumberFormatException, and the exception passes out to the public caller.
                curFlag = Integer.valueOf(str);
                curPlatformFlag = curFlag;
            }

            AppConfig.setPlatform(ChannelFactory.createChannel(curFlag));

            // The factory may yield no channel for a flag; in that case the caller aborts, while
            // curPlatformFlag keeps the flag for the next try.
            if (AppConfig.getPlatform() == null) {
                return false;
            }
        }
        return true;
    }

    //注册SDK回调事件
    private List<SDKEventReceiver> listSdkEventReceivers = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null) {
            listSdkEventReceivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null) {
            listSdkEventReceivers.remove(receiver);
            // detach is called even when the receiver was never in the list.
            receiver.detach();
        }
    }

    /**
     * 初始化SDK，在主线程调用时转到子线程执行。
     */
    public void initSdk(final Activity activity, final SDKParams sdkParams) {
        if (!isActivityNotNull(activity)) return;

        if (!initSpecificPlatform(activity)) {
            return;
        }

        // Called on the main thread, init runs on a new plain thread so the UI is not blocked;
        // from any other thread it runs inline and the caller waits for it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    sdkImpl.init(activity, sdkParams);
                }
            }.start();
        } else {
            sdkImpl.init(activity, sdkParams);
        }
    }

    /**
     * 登录
     */
    public void login(final Activity activity, final SDKParams sdkParams) {
        if (!isActivityNotNull(activity)) return;

        if (!initSpecificPlatform(activity)) {
            return;
        }

        //主线程回调
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The SDKParams copy is built when the posted runnable runs, not when login is
                // called.
                sdkImpl.login(activity, new SDKParams(sdkParams));
            }
        });
    }

    /**
     * 支付，sdkParams不能为空
     */
    public void pay(final Activity activity, final SDKParams sdkParams) {
        // If the SDK is not initialized, pay returns before the parameter check, so null params
        // are silently ignored rather than rejected.
        if (!isActivityNotNull(activity) || !hasInit()) return;
        if (sdkParams == null || sdkParams.isEmpty())
            throw new IllegalArgumentException("sdkParams不能为空");

        if (!initSpecificPlatform(activity)) {
            return;
        }

        //主线程回调
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                sdkImpl.pay(activity, new SDKParams(sdkParams));
            }
        });
    }

    /**
     * 提交角色数据
     */
    public void submitRoleData(final Activity activity, final SDKParams params) {
        if (!isActivityNotNull(activity) || !hasInit()) return;

        if (!initSpecificPlatform(activity)) {
            return;
        }

        // Unlike most calls here, this one runs on the caller's thread; any exception is reported
        // to CrashHandler and swallowed, so the game never sees it.
        try {
            sdkImpl.submitRoleData(activity, new SDKParams(params));
        } catch (Exception e) {
            CrashHandler.getInstance().reportCrash(e);
            return;
        }
    }

    /**
     * 进入游戏SDK接口
     */
    public void onRoleEnter(Activity activity, SDKParams params) {
        // Reads EXTRA_INFO through a new SDKParams built from params and tags it with data type 2
        // when present, then submits the caller's original params.
        SDKParams sdkParams = new SDKParams(params);
        UserExtraData userExtraData = sdkParams.get("EXTRA_INFO", null);
        if (userExtraData != null) {
            userExtraData.setDataType(2);
        }
        submitRoleData(activity, params);
    }

    /**
     * 升级游戏SDK接口
     */
    public void onRoleLevelUp(Activity activity, SDKParams params) {
        // Works the same way as onRoleEnter but uses data type 3.
        SDKParams sdkParams = new SDKParams(params);
        UserExtraData userExtraData = sdkParams.get("EXTRA_INFO", null);
        if (userExtraData != null) {
            userExtraData.setDataType(3);
        }
        submitRoleData(activity, params);
    }

    /**
     * 退出游戏SDK接口
     */
    public void onRoleExit(Activity activity, SDKParams params) {
        // Works the same way as onRoleEnter but uses data type 4.
        SDKParams sdkParams = new SDKParams(params);
        UserExtraData userExtraData = sdkParams.get("EXTRA_INFO", null);
        if (userExtraData != null) {
            userExtraData.setDataType(4);
        }
        submitRoleData(activity, params);
    }

    /**
     * 注销用户
     */
    public void logout(final Activity activity, final SDKParams sdkParams) {
        if (!isActivityNotNull(activity) || !hasInit()) return;

        if (!initSpecificPlatform(activity)) {
            return;
        }

        //主线程回调
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // Logout is forwarded to sdkImpl.exit, while exit() below uses exit2.
                sdkImpl.exit(activity, new SDKParams(sdkParams));
            }
        });

        {
            // CpCheck.logout runs immediately on the calling thread, so it happens before the
            // posted runnable.
            CpCheck.getInstance().logout();
        }
    }

    /**
     * 退出SDK,通知SDK退出游戏
     */
    public void exit(final Activity activity, final SDKParams sdkParams) {
        if (!isActivityNotNull(activity)) return;

        if (!initSpecificPlatform(activity)) {
            return;
        }

        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                sdkImpl.exit2(activity, new SDKParams(sdkParams));
            }
        });
    }

    /**
     * 启动用户中心
     */
    public void showUserCenter(final Activity activity) {
        if (!isActivityNotNull(activity)) return;

        // Checks run in this order: initialization, logged-in account, then platform; each of the
        // first two shows its own toast on failure.
        if (!hasInit()) {
            ToastUtil.showShort("SDK未初始化完成!");
            return;
        }

        if (!AccountManager.hasCurrentAccount()) {
            ToastUtil.showShort("请先登录");
            return;
        }

        if (!initSpecificPlatform(activity)) {
            return;
        }

        ActivityTracker.init(activity);

        //主线程回调
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                AtyUserCenter.start(activity);
                // onShowUserCenter is notified only after the activity start has been requested,
                // and on the main thread.
                CpCheck.getInstance().onShowUserCenter();
            }
        });
    }

    public void devTestMethod(Activity activity) {
        String nullString = null;
        nullString.toString();
    }

    /**
     * Logs regular files and recurses into directories; a directory whose listFiles returns null
     * is logged with "child 0", and a path that is neither a file nor a directory is skipped.
     */
    private void printAllFile(File file) {
        if (file.isFile()) {
            Logger.error("file:" + file.getAbsolutePath());
        } else if (file.isDirectory()) {
            File[] childs = file.listFiles();
            if (childs == null) {
                Logger.error("dir:" + file.getAbsolutePath() + " child 0");
                return;
            }
            for (File f : childs) {
                printAllFile(f);
            }
        }
    }

    /**
     * 主动申请SDK所需权限
     */
    public void requestSDKPermission(final Activity activity) {
        // Unlike most calls, this one does not check the activity for null first.
        if (!initSpecificPlatform(activity)) {
            return;
        }

        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                sdkImpl.onCreate(activity);
            }
        });
    }


    /**
     * 启动客服中心
     */
    public void showServiceCenter(final Activity activity) {
        if (!isActivityNotNull(activity)) return;

        if (!hasInit()) {
            ToastUtil.showShort("SDK未初始化完成!");
            return;
        }

        if (!AccountManager.hasCurrentAccount()) {
            ToastUtil.showShort("请先登录");
            return;
        }

        if (!initSpecificPlatform(activity)) {
            return;
        }

        if (!initSpecificPlatform(activity)) {
            return;
        }

        ActivityTracker.init(activity);

        //主线程回调
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // Passes 4 and AppConfig's default URL to AtyMLH5, with the same pre-checks as
                // showUserCenter.
                AtyMLH5.start(activity, 4, AppConfig.buildDefaultUrl());
            }
        });
    }

    /**
     * 将权限申请结果转交给SDK
     */
    public void onRequestPermissionResult(final Activity activity, final int requestCode, final
            String[] permissions, final int[] grantResults) {
        //主线程回调
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // The result arrays are handed on unchanged, without a platform or null check.
                sdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        });

    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Callers treat false as a silent return; the toast is the only signal.
     */
    private boolean isActivityNotNull(Activity activity) {
        if (activity == null) {
            ToastUtil.showLong("Sdk: Activity参数不能为null");
            return false;
        }
        return true;
    }

    /**
     * pay, submitRoleData, logout and both center screens use this gate, which reads
     * AppConfig.isGuestEnabled.
     */
    private boolean hasInit() {
        return AppConfig.isGuestEnabled();
    }

    /**
     * Like the three helpers below it, this registers the context with ActivityTracker before
     * asking AppUtils2 for a value derived from the app signature.
     */
    public String getWechatPaySign(Context context) {
        ActivityTracker.init(context);
        return AppUtils2.getSignatureMd5();
    }

    public String getFacebookAppSign(Context context) {
        ActivityTracker.init(context);
        return AppUtils2.getSignatureSha();
    }

    public String getMainActivity(Context context) {
        ActivityTracker.init(context);
        return AppUtils2.getLauncherActivityName(context, context.getPackageName());
    }

    public String getGoogleLoginSign(Context context) {
        ActivityTracker.init(context);
        return AppUtils2.getSignatureSha1(context);
    }
}
