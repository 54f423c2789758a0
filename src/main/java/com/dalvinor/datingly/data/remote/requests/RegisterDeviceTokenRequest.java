/*
 * Registers a device token and a device type string against an access token; all three are stored
 * exactly as passed and none is checked here.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class RegisterDeviceTokenRequest {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("device_token")
    private String deviceToken;
    @SerializedName("device_type")
    private String deviceType;

    public RegisterDeviceTokenRequest(String accessToken, String deviceToken, String deviceType) {
        this.accessToken = accessToken;
        this.deviceToken = deviceToken;
        this.deviceType = deviceType;
    }
}
