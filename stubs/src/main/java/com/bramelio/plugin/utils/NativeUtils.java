package com.bramelio.plugin.utils;

/**
 * Stand-in for the bramelio payment service's native library {@code plugin_phone}
 * (libplugin_phone.so, not in the tree) and its JNI entry point {@code NativeUtils.getContent}.
 * The real library hands the plugin its server addresses and RSA public key. Here they are settings
 * (system properties) pointing at this machine:
 * <ul>
 * <li>{@code plugin_phone.server}: base URL of the payment server, default {@code http://127.0.0.1:8090};
 * the API address (ISU/ISPU/ISTU/ISVZTU) and the backup address (IU/ITU) are {@code <server>/api/payment};</li>
 * <li>{@code plugin_phone.rsak}: the server's RSA public key (X.509, Base64), default empty;</li>
 * <li>{@code plugin_phone.mk}: the master key, default empty.</li>
 * </ul>
 * With {@code instrumentedPackages=com.bramelio.plugin.core} (the tests' robolectric.properties)
 * Robolectric turns the plugin's {@code System.loadLibrary("plugin_phone")} into a no-op, so its code reaches this class.
 */
public final class NativeUtils {

    public static String getContent(String key) {
        String server = System.getProperty("plugin_phone.server", "http://127.0.0.1:8090");
        switch (key) {
            case "ISU":
            case "ISPU":
            case "ISTU":
            case "ISVZTU":
            case "IU":
            case "ITU":
                return server + "/api/payment";
            case "RSAK":
                return System.getProperty("plugin_phone.rsak", "");
            case "MK":
                return System.getProperty("plugin_phone.mk", "");
            default:
                return "";
        }
    }
}
