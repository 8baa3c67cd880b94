/*
 * Requests storage, internet and phone-state permissions and reports the result through
 * PermissionCallback. findDeniedPermissions collects the ones not granted. On API 23 and above,
 * the system request is made with request code 1, and the host activity must forward its result to
 * onRequestPermissionsResult. If anything is refused, a dialog offers to open the app's settings
 * page. A second dialog then asks the user whether they granted access, and that answer alone
 * decides between onGranted and onDenied.
 */
package com.talvinix.vvsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * May be null; every invocation checks it first.
     */
    private PermissionCallback callback;
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE
    };

    public PermissionHelper(PermissionCallback callback) {
        this.callback = callback;
    }

    public void requestPermissions(Activity activity) {
        requestMissingPermissions(activity, REQUIRED_PERMISSIONS);
    }

    /**
     * Passing no permissions produces an empty denied list, so onGranted fires at once.
     */
    public void requestMissingPermissions(final Activity activity, String... permissions) {
        List<String> deniedPermissions = findDeniedPermissions(activity,
                permissions);
        // findDeniedPermissions never returns null; an empty list means nothing is missing.
        if (null == deniedPermissions || deniedPermissions.size() <= 0) {
            Logger.info("已获取所有需要申请的权限!");
            if (callback != null) callback.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissionsArray = new String[deniedPermissions.size()];
            for (int i = 0; i < deniedPermissions.size(); i++) {
                permissionsArray[i] = deniedPermissions.get(i);
            }
            try {
                // Request code 1 is logged in onRequestPermissionsResult but never compared there.
                ActivityCompat.requestPermissions(activity, permissionsArray,
                        1);
            } catch (Exception e) {
                // If the request cannot be launched, a toast is shown and the outcome is reported
                // as a denial.
                ToastUtil.showLong("请求必要权限时发生错误,请在设置中将游戏的权限打开");
                e.printStackTrace();
                if (callback != null) callback.onDenied();
            }

        } else {
            showRationaleDialog(activity, new CommonTipDialog.ButtonListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    // Settings opens and the follow-up dialog is shown on this activity right
                    // away, so it is waiting when the user returns from settings.
                    openAppSettings(activity);
                    showGrantResultDialog(activity, new CommonTipDialog.ButtonListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            if (callback != null) callback.onGranted();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                            if (callback != null) callback.onDenied();
                        }
                    });
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                    if (callback != null) callback.onDenied();
                }
            });


        }
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Below API 23 the result is ignored and the callback is not invoked.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Logger.info("requestCode: " + requestCode);
        // Indexes grantResults by the permissions index, so it assumes both arrays have the same
        // length.
        for (int i = 0; i < permissions.length; i++) {
            Logger.info("permission: " + permissions[i] + " 授权结果:" + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        boolean granted = true;
        // A single denial fails the whole set. An empty grantResults array, which the platform
        // sends when the request is interrupted, leaves granted true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            if (callback != null) callback.onGranted();
        } else {
            showRationaleDialog(activity, new CommonTipDialog.ButtonListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    openAppSettings(activity);
                    showGrantResultDialog(activity, new CommonTipDialog.ButtonListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            // Success here reflects only the user's button choice; the permissions
                            // are not checked again.
                            if (callback != null) callback.onGranted();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                            if (callback != null) callback.onDenied();
                        }
                    });
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                    if (callback != null) callback.onDenied();
                }
            });

        }
    }

    /**
     * Opens the system details page for this app's package, where the user can toggle its
     * permissions.
     */
    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.d("VV_SDK", "getPackageName(): " + activity.getPackageName());
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static void showRationaleDialog(Activity activity, CommonTipDialog.ButtonListener listener) {
        new CommonTipDialog.Builder(activity)
                .setMessage("应用需要一些必要权限,否则可能无法进行正常的游戏,是否去打开设置进行授权?")
                .setNegativeText("拒绝")
                .setPositiveText("去授权")
                .setButtonListener(listener)
                .build()
                .show();
    }

    private static void showGrantResultDialog(Activity activity, CommonTipDialog.ButtonListener listener) {
        new CommonTipDialog.Builder(activity)
                .setMessage("您的授权结果?")
                .setNegativeText("未授权")
                .setPositiveText("已授权")
                .setButtonListener(listener)
                .build()
                .show();
    }

    /**
     * The check runs only on API 23 and above; below that the returned list stays empty.
     */
    private static List<String> findDeniedPermissions(Activity activity,
                                                      String... permission) {
        List<String> denyPermissions = new ArrayList<String>();
        for (String value : permission) {
            Logger.info("需要申请的权限: " + value);
            if (Build.VERSION.SDK_INT >= 23) {
                if (activity.checkSelfPermission(value) != PackageManager.PERMISSION_GRANTED) {
                    denyPermissions.add(value);
                    Logger.info("授权情况: false");
                } else {
                    Logger.info("授权情况: true");
                }
            }
        }
        return denyPermissions;
    }


    /**
     * Receives exactly one of the two calls per completed flow.
     */
    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

}
