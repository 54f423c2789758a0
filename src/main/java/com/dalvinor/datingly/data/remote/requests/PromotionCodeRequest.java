/*
 * Sends a promo code under promo_code together with the access token it applies to.
 */
package com.dalvinor.datingly.data.remote.requests;

import com.google.gson.annotations.SerializedName;

public class PromotionCodeRequest {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("promo_code")
    private String promoCode;

    public PromotionCodeRequest(String accessToken, String promoCode) {
        this.accessToken = accessToken;
        this.promoCode = promoCode;
    }
}
