// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions: what a sign-in
// asks for (id, id token for a server client id, email).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().build();

    private final boolean idRequested;
    private final boolean emailRequested;
    private final String serverClientId;

    private GoogleSignInOptions(Builder builder) {
        idRequested = builder.idRequested;
        emailRequested = builder.emailRequested;
        serverClientId = builder.serverClientId;
    }

    public static final class Builder {
        private boolean idRequested;
        private boolean emailRequested;
        private String serverClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            idRequested = options.idRequested;
            emailRequested = options.emailRequested;
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            idRequested = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
