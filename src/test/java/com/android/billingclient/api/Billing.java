package com.android.billingclient.api;

/**
 * Test-only: sets the billing stand-in to paid. Lies among the tests alone; main code has no way to it.
 */
public final class Billing {

    private Billing() {
    }

    /** Owns the given subscription (or in-app product) until {@link #unpaid()}. */
    public static void paid(String sku, String skuType) {
        BillingClient.ownedPurchases.add(new Purchase(sku, skuType));
    }

    public static void unpaid() {
        BillingClient.ownedPurchases.clear();
    }
}
