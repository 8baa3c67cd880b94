package com.rallerel.sdkutils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.rallerel.utils.RalleRelUtilsFunction;
import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.EmulatorDetector;

/**
 * 设备信息
 */
public class Utils {

    /** 运营商名称，无SIM卡时为空 */
    public static String getOperators(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /** 网络类型：wifi、mobile或none */
    public static String getNetworkType(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** IMEI，无权限或取不到时为空 */
    public static String getImei(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** 屏幕分辨率：宽x高（像素） */
    public static String getDisplaySize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getOsType() {
        return "android";
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * GPU名称（GL_RENDERER），查询了GL时同时向AS层派发GPUINFO事件；取不到时为空
     */
    public static String getGPUName(Activity activity) {
        String renderer = null;
        String vendor = null;
        boolean queried = false;
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display != null && EGL14.eglInitialize(display, version, 0, version, 1)) {
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE},
                    0, configs, 0, 1, count, 0);
            if (count[0] > 0) {
                EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                        new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
                EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                        new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
                if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                    vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                    queried = true;
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                }
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
        if (queried) {
            // 查过GL就派发GPUINFO事件，驱动未给出的值为空
            RalleRelUtilsFunction.getInstance().setGPUInfo(renderer == null ? "" : renderer, vendor == null ? "" : vendor);
        }
        return renderer == null ? "" : renderer;
    }

    /** 是否模拟器："1"是，"0"否 */
    public static String isSimulator(Activity activity) {
        ActivityTracker.init(activity);
        return EmulatorDetector.isEmulator() ? "1" : "0";
    }

    /** 刘海高度（像素），无刘海为0 */
    public static int getBangHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
