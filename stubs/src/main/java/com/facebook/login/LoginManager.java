// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (served only as an .aar): logging out drops the
// current access token (there never is one here: no Facebook sign-in).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
