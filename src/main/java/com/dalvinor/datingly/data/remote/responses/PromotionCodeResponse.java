package com.dalvinor.datingly.data.remote.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of check_promo_code: the code's name and its VIP length in months.
 */
public class PromotionCodeResponse {

    private String name;
    @SerializedName("vip_duration")
    private int vipDuration;

    public String getName() {
        return name;
    }

    public int getVipDuration() {
        return vipDuration;
    }
}
