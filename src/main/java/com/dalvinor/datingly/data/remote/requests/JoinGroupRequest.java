/*
 * Carries the access token and group id for joining a group, plus a hide flag.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class JoinGroupRequest  {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("group_id")
    private Integer groupId;
    /**
     * A primitive, so it is always sent, as false when the two-argument constructor is used.
     */
    private boolean hide;

    public JoinGroupRequest(String accessToken, Integer groupId) {
        this.accessToken = accessToken;
        this.groupId = groupId;
    }

    public JoinGroupRequest(String accessToken, Integer groupId, boolean hide) {
        this.accessToken = accessToken;
        this.groupId = groupId;
        this.hide = hide;
    }
}
