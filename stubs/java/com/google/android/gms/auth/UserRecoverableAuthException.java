// Stand-in for com.google.android.gms.auth.UserRecoverableAuthException (play-services-auth-base).
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
}
