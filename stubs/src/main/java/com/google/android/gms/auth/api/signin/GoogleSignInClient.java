// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient: signing out
// leaves nothing signed in (there is no Google sign-in here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public void signOut() {
        // no account is kept here, so there is nothing to clear
    }
}
