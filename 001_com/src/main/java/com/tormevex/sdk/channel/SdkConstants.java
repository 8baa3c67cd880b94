/*
 * Holds process-wide build values fixed in a static initializer when the class is first used.
 * Version, package, channel code and display name are chosen by two ChannelChecks flags, and the
 * class also holds four host lists and a list of phone country codes.
 */
package com.tormevex.sdk.channel;

import com.talvinix.vvsdk.session.ChannelChecks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkConstants {

    public static String version;
    public static String packageName;
    public static String channelCode;
    public static String displayName;
    public static final ArrayList<String> devHosts;
    public static final ArrayList<String> releaseHosts;
    public static final ArrayList<String> apiHosts;
    public static final ArrayList<String> testHosts;
    public static final List<String> phoneCountryCodes;

    static {
        // The wasai check runs first, so if both checks were true the version would be 3.4.5. When
        // neither holds, the version falls through to 3.5.2.
        if(ChannelChecks.isWasai()){
            version = "3.4.5";
        }else if(ChannelChecks.isBox76()){
            version = "3.5.1";
        }else{
            version = "3.5.2";
        }

        // These three values depend only on isBox76. A build where neither check holds therefore
        // gets the wasai package and code together with version 3.5.2.
        packageName = ChannelChecks.isBox76() ? "com.tormevex.box76sy.client" : "com.tormevex.app.wasai";
        channelCode = ChannelChecks.isBox76() ? "76sy001" : "wasai003";
        displayName = ChannelChecks.isBox76() ? "76手游" : "哇噻秀";

        devHosts = new ArrayList<String>(Arrays.asList(
                "http://172.16.30.254:8080/",
                "http://192.168.0.9:8889/"
        ));

        releaseHosts = new ArrayList<String>(Arrays.asList(
                "http://release.gamehub.example/"
        ));

        apiHosts = new ArrayList<String>(Arrays.asList(
                "http://api2.portal-one.example/",
                "http://api.portal-two.example/",
                "http://api.portal-one.example/",
                "http://api.portal-three.example/",
                "http://api.portal-four.example/",
                "http://api.portal-five.example/"
        ));

        testHosts = new ArrayList<String>(Arrays.asList(
                "http://test.gamehub.example/"
        ));

        // Arrays.asList gives a fixed-size list: set works, but add or remove throws
        // UnsupportedOperationException, unlike the ArrayList host lists.
        phoneCountryCodes = Arrays.asList("86","852","853","886");
    }
}
