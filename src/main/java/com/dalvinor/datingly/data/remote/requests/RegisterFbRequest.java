/*
 * Carries an fb_id and fb_token pair; unlike most bodies in this package it has no access token
 * field.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class RegisterFbRequest {

    @SerializedName("fb_id")
    private String fbId;
    @SerializedName("fb_token")
    private String fbToken;

    public RegisterFbRequest(String fbId, String fbToken) {
        this.fbId = fbId;
        this.fbToken = fbToken;
    }
}
