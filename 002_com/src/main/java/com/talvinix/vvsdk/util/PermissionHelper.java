/*
 * Checks four fixed permissions, requests the missing ones and reports one outcome through
 * PermissionCallback. On Android 6.0 and later, missing permissions are requested at runtime. The
 * host Activity must forward its onRequestPermissionsResult here, where all-granted calls
 * onGranted. Any denial shows a rationale dialog that opens the app settings page, then a second
 * dialog in which the user reports the result. The outcome in that path rests on the user's
 * answer, and permissions are not checked again.
 */
package com.talvinix.vvsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.talvinix.vvsdk.ui.popup.BaseDialog;
import com.talvinix.vvsdk.ui.popup.CommonTipDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * May be null, and every use checks it first.
     */
    private PermissionCallback callback;

    public PermissionHelper(PermissionCallback callback) {
        this.callback = callback;
    }

    public void requestPermissions(Activity activity) {
        requestMissingPermissions(activity, REQUIRED_PERMISSIONS);
    }

    /**
     * Below Android 6.0 findDeniedPermissions adds nothing, so the list is empty and onGranted is
     * called at once.
     */
    public void requestMissingPermissions(final Activity activity, String... permissions) {
        List<String> missedPermissions = findDeniedPermissions(activity, permissions);
        if (missedPermissions != null && missedPermissions.size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permission[] = new String[missedPermissions.size()];
                for (int i = 0; i < missedPermissions.size(); i++) {
                    permission[i] = missedPermissions.get(i);
                }
                try {
                    // Request code 1 is used, but onRequestPermissionsResult only logs the code,
                    // so any forwarded result is handled as this request.
                    ActivityCompat.requestPermissions(activity, permission, 1);
                } catch (Exception e) {
                    ToastUtil.showLong("请求必要权限时发生错误,请在设置中将游戏的权限打开");
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            } else {
                // Confirming opens settings and shows the result dialog at once. Cancelling
                // reports onDenied.
                showRationaleDialog(activity, new CommonTipDialog.ButtonListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        openAppSettings(activity);

                        showGrantResultDialog(activity, new CommonTipDialog.ButtonListener() {
                            @Override
                            public void onConfirm(BaseDialog dialog) {
                                dialog.dismiss();
                                if (callback != null) {
                                    callback.onGranted();
                                }
                            }

                            @Override
                            public void onCancel(BaseDialog dialog) {
                                dialog.dismiss();
                                if (callback != null) {
                                    callback.onDenied();
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
            }

        } else {
            Logger.info("已获取所有需要申请的权限!");
            if (callback != null) {
                callback.onGranted();
            }
        }
    }

    public void onRequestPermissionsResult(final Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Returns without any callback below Android 6.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //6.0以前缺省授权
            return;
        }
        Logger.info("requestCode: " + requestCode);
        // Assumes permissions and grantResults have the same length, as the platform delivers
        // them.
        for (int i = 0; i < permissions.length; i++) {
            Logger.info("permission: " + permissions[i] + " 授权结果:" + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }

        // An empty grantResults array leaves allGranted true, so onGranted is called.
        boolean allGranted = true;
        for (int grantState : grantResults) {
            if (grantState != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            if (callback != null) {
                callback.onGranted();
            }

        } else {
            showRationaleDialog(activity, new CommonTipDialog.ButtonListener() {
                @Override
                public void onConfirm(BaseDialog dialog) {
                    dialog.dismiss();
                    // The settings page opens over the activity, and the result dialog below waits
                    // for the user to come back and answer it.
                    openAppSettings(activity);

                    showGrantResultDialog(activity, new CommonTipDialog.ButtonListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onGranted();
                            }
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onDenied();
                            }
                        }
                    });
                }

                @Override
                public void onCancel(BaseDialog dialog) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            });
        }

    }

    /**
     * Opens this package's app details page, built from a "package:" URI of the activity's package
     * name.
     */
    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Log.d("VV_SDK", "getPackageName(): " + activity.getPackageName());
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static void showRationaleDialog(final Activity activity, CommonTipDialog.ButtonListener listener) {
        CommonTipDialog dialog = new CommonTipDialog.Builder(activity)
                .setContent("应用需要一些必要权限,否则可能无法进行正常的游戏,是否去打开设置进行授权?").setCancelText("拒绝").setConfirmText("去授权")
                .setCallback(listener)
                .build();
        dialog.show();
    }

    private static void showGrantResultDialog(final Activity activity, CommonTipDialog.ButtonListener listener) {
        CommonTipDialog dialog = new CommonTipDialog.Builder(activity)
                .setContent("您的授权结果?").setCancelText("未授权").setConfirmText("已授权")
                .setCallback(listener)
                .build();
        dialog.show();
    }

    /**
     * Uses Activity.checkSelfPermission, which exists from API 23. Below that nothing is checked,
     * and an empty list, never null, is returned.
     */
    private static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permissions) {
            Logger.info("需要申请的权限: " + value);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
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


    public interface PermissionCallback {
        /**
         * Call if all required permissions have been granted.
         */
        void onGranted();

        /**
         * Call if some didn't be granted
         */
        void onDenied();
    }
}
