/*
 * Holds a single type string, sent under the key type; it has no access token and can be built
 * empty and filled through setType.
 */
package com.dalvinor.datingly.data.remote.requests;

public class ProfileOptionsRequest {
    private String type;

    public ProfileOptionsRequest(String type) {
        this.type = type;
    }

    public ProfileOptionsRequest() {

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
