// Stand-in for com.android.billingclient.api.Purchase (Play Billing Library 1.x API): an owned product.
// The billing stand-in never makes one; only a test in this package can.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    final String sku;
    final String skuType;

    Purchase(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
