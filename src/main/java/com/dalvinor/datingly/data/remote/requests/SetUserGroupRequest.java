/*
 * Assigns a group id for the user behind the access token, along with a last_24_hs flag.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class SetUserGroupRequest {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("group_id")
    private Integer groupId;
    /**
     * Primitive boolean, so the flag is always serialized, false included.
     */
    @SerializedName("last_24_hs")
    private boolean last24hs;

    public SetUserGroupRequest(String accessToken, Integer groupId, boolean last24hs) {
        this.accessToken = accessToken;
        this.groupId = groupId;
        this.last24hs = last24hs;
    }
}
