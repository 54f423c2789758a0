// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing Library 1.x API): a product offered
// for sale. The app uses it as a type only.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String skuType;

    SkuDetails(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }
}
