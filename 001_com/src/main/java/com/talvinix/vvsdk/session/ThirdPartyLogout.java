/*
 * Signs the user out of Facebook and Google, but only on the channel where ChannelChecks.isTwsdk()
 * holds and only when AccountManager reports that provider's login; exceptions are printed and
 * swallowed.
 */
package com.talvinix.vvsdk.session;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.talvinix.vvsdk.api.ActivityTracker;

/**
 * 第三方账号登出
 */
public class ThirdPartyLogout {

    /**
     * 登出facebook
     */
    public static void logOutFacebook() {
        try {
            if(ChannelChecks.isTwsdk() && AccountManager.isFacebookLoggedIn()){
                LoginManager.getInstance().logOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登出Google
     */
    public static void signOutGoogle() {
        try {
            if(ChannelChecks.isTwsdk() && AccountManager.isGoogleLoggedIn()){
                // The client is built from the application context with options from AppConfig;
                // signOut is started and not waited on.
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(ActivityTracker.getApplication(), AppConfig.buildGoogleSignInOptions());
                mGoogleSignInClient.signOut();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
