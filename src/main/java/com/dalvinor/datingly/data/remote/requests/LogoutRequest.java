/*
 * Sends the access token, and optionally the device token, for logging out.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class LogoutRequest {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("device_token")
    private String deviceToken;

    public LogoutRequest(String accessToken, String deviceToken) {
        this.accessToken = accessToken;
        this.deviceToken = deviceToken;
    }

    /**
     * Leaves deviceToken null, so under Gson's default settings the device_token key is omitted.
     */
    public LogoutRequest(String accessToken) {
        this.accessToken = accessToken;
    }
}
