/*
 * Carries nullable VIP and show-ads flags. The constructor sets only those two flags, and the
 * getters return the Boolean objects, which are null when unset.
 */
package com.dalvinor.datingly.data.entities;

public class BillingResponse {
    Boolean vipEndTime;
    Boolean isVip;
    Boolean showAds;

    /*Constructor*/

    public BillingResponse(Boolean isVip, Boolean showAds) {
        this.isVip = isVip;
        this.showAds = showAds;
    }

    /*Getters*/
    public Boolean isVip() {
        return isVip;
    }

    public Boolean showAds() {
        return showAds;
    }

    /*Setters*/
    public void setVip(Boolean vip) {
        isVip = vip;
    }

    public void setShowAds(Boolean showAds) {
        this.showAds = showAds;
    }
}
