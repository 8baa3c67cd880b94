// Stand-in for Alibaba's device-id library (UTDID), here under the renamed package cn.ta.utdid2.device that no
// artifact serves: a stable id for this device, its ANDROID_ID.
package cn.ta.utdid2.device;

import android.content.Context;
import android.provider.Settings;

public class UTDevice {

    public static String getUtdid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
