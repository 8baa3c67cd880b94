// Stand-in for Alibaba's device-id library (UTDID), here under the renamed package cn.ta.utdid2.device that no
// artifact serves: a stable id for this device, made once from ANDROID_ID, the package and a random part, and
// kept in the app's SharedPreferences so every later call returns the same id.
package cn.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UTDevice {
    private static final String PREFS = "cn.ta.utdid2";
    private static final String KEY = "utdid";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY, null);
        if (utdid == null) {
            utdid = newUtdid(context);
            prefs.edit().putString(KEY, utdid).commit();
        }
        return utdid;
    }

    /** 24 url-safe base64 characters from a digest of ANDROID_ID, the package name and a random UUID. */
    private static String newUtdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + '|' + context.getPackageName() + '|' + UUID.randomUUID();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(Charset.forName("UTF-8")));
            byte[] id = new byte[18];
            System.arraycopy(digest, 0, id, 0, id.length);
            return Base64.encodeToString(id, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
