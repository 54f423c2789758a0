/*
 * Holds the Play Billing product and subscription ids the app sells, and turns a BillingClient
 * response code into a localized message for the user. Callers pass the code from a billing
 * callback together with any Context that can resolve string resources.
 */
package com.dalvinor.datingly.utils;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.dalvinor.datingly.R;

public class AppBillingUtils {

    /**
     * One-time purchase ids. These strings are sent to Play Billing as written, so they must match
     * the ids defined for the app there.
     */
    public static final String PRODUCT_VIP = "vip_for_lifetime";
    public static final String PRODUCT_ADS_FOR_LIFETIME = "ads_for_lifetime";

    public static final String SUB_VIP_MEMBERSHIP_ONE_MONTH = "vip_membership_monthly";
    public static final String SUB_VIP_MEMBERSHIP_THREE_MONTH = "vip_three_months";
    public static final String SUB_VIP_MEMBERSHIP_SIX_MONTH = "vip_six_months";
    public static final String SUB_VIP_MEMBERSHIP_YEAR = "vip_membership_annual";

    /**
     * Play Billing's reserved static test id, which completes a purchase without a real charge.
     */
    public static final String PURCHASE_TEST = "android.test.purchased";

    /**
     * Each listed response code selects one string resource. Any other code, such as OK, matches
     * no case and returns the initial empty string, so callers should not display the result for
     * success codes. ITEM_NOT_OWNED maps to the generic purchase failure text.
     */
    public static String getBillingErrorMessage(int errorCode, Context myContext) {
        String message = "";
        switch (errorCode) {
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                message = myContext.getString(R.string.item_already_owned);
                break;
            case BillingClient.BillingResponse.SERVICE_UNAVAILABLE:
                message = myContext.getString(R.string.service_unavailable);
                break;
            case BillingClient.BillingResponse.BILLING_UNAVAILABLE:
                message = myContext.getString(R.string.billing_is_unavailable);
                break;
            case BillingClient.BillingResponse.ITEM_NOT_OWNED:
                message = myContext.getString(R.string.purchase_failure);
                break;
            case BillingClient.BillingResponse.ERROR:
                message = myContext.getString(R.string.error);
                break;
            case BillingClient.BillingResponse.DEVELOPER_ERROR:
                message = myContext.getString(R.string.invalid_arguments);
                break;
            case BillingClient.BillingResponse.FEATURE_NOT_SUPPORTED:
                message = myContext.getString(R.string.feature_not_supported);
                break;
            case BillingClient.BillingResponse.ITEM_UNAVAILABLE:
                message = myContext.getString(R.string.product_unavailable);
                break;

            case BillingClient.BillingResponse.SERVICE_DISCONNECTED:
                message = myContext.getString(R.string.play_store_unavailable);
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                message = myContext.getString(R.string.purchase_canceled);
                break;

        }
        return message;
    }
}
