// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base, not rebuilt). No
// Google server is reached: the OAuth token of an account is "local-google-token-" followed by the
// account name, the same on every call, so the backend stand-in can key the account on it.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        return "local-google-token-" + accountName;
    }
}
