// Stand-in for the support library's android.support.v4.app.ActivityCompat: the runtime permission request, done
// by the framework (Android 6.0+; before that permissions are granted at install and there is nothing to ask).
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
