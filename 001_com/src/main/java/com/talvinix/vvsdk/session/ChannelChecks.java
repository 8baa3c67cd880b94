/*
 * Answers channel and environment questions for the rest of the SDK. The channel checks compare
 * fixed string literals, so each one gives the same answer on every call. The environment checks
 * read manifest metadata from the tracked application and compare it case-insensitively.
 */
package com.talvinix.vvsdk.session;

import com.talvinix.vvsdk.api.ActivityTracker;
import com.talvinix.vvsdk.util.AppUtils2;

public class ChannelChecks {

    /**
     * Both comparisons use literals and the first one matches, so this always returns true;
     * isSqPlatform returns the same value.
     */
    public static boolean isSqOrWasai() {
        return "sq".equalsIgnoreCase("sq")
                || "sq".equalsIgnoreCase("wasai");
    }

    //是否是sq渠道
    public static boolean isSq(){
        return "sq".equalsIgnoreCase("sq");
    }

    //是否是76渠道
    public static boolean isBox76(){
        // Compares two different literals, so this always returns false; isWasai below works the
        // same way.
        return "box76".equalsIgnoreCase("sq");
    }

    //是否是wasai渠道
    public static boolean isWasai(){
        return "wasai".equalsIgnoreCase("sq");
    }



    /**
     * Uses case-sensitive equals, unlike most checks here. With these literals it returns false,
     * so isNotTwsdk returns true.
     */
    public static boolean isTwsdk() {
        return "sq".equals("twsdk");
    }

    public static boolean isNotTwsdk() {
        return !isTwsdk();
    }

    /**
     * Each of the three comparisons pairs different literals, so the result is false.
     */
    public static boolean isThirdPartyChannel() {
        return "wasai".equalsIgnoreCase("sq") || "twsdk".equalsIgnoreCase("sq")
                || "box76".equalsIgnoreCase("sq");
    }

    public static boolean isSqSelf() {
        return "sq".equals("sq");
    }

    public static boolean isSqPlatform() {
        return isSqOrWasai();
    }

    /**
     * Reads SQ_ENVIRONMENT, passing the VV_ENVIRONMENT value as the fallback argument. Java
     * evaluates that argument first, so the VV_ENVIRONMENT lookup happens on every call even when
     * SQ_ENVIRONMENT is set. A null result simply compares false.
     */
    public static boolean isOuterTestEnv() {
        return "outer_test".equalsIgnoreCase(
                AppUtils2.getMetaDataOrDefault(
                        ActivityTracker.getApplication(),
                        "SQ_ENVIRONMENT",
                        AppUtils2.getMetaData(
                                ActivityTracker.getApplication(),
                                "VV_ENVIRONMENT"
                        )
                )
        );
    }

    /**
     * Same lookup as isOuterTestEnv, matched against release.
     */
    public static boolean isReleaseEnv() {
        return "release".equalsIgnoreCase(
                AppUtils2.getMetaDataOrDefault(
                        ActivityTracker.getApplication(),
                        "SQ_ENVIRONMENT",
                        AppUtils2.getMetaData(
                                ActivityTracker.getApplication(),
                                "VV_ENVIRONMENT"
                        )
                )
        );
    }

    /**
     * Same lookup as isOuterTestEnv, matched against pre_release.
     */
    public static boolean isPreReleaseEnv() {
        return "pre_release".equalsIgnoreCase(
                AppUtils2.getMetaDataOrDefault(
                        ActivityTracker.getApplication(),
                        "SQ_ENVIRONMENT",
                        AppUtils2.getMetaData(
                                ActivityTracker.getApplication(),
                                "VV_ENVIRONMENT"
                        )
                )
        );
    }



}
