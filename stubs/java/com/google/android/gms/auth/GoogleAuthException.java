// Stand-in for com.google.android.gms.auth.GoogleAuthException (play-services-auth-base).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
}
