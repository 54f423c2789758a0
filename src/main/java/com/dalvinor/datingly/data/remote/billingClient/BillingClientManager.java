/*
 * Wraps a Google Play BillingClient so that one connection attempt becomes an RxJava Single
 * reporting whether the user is VIP and whether ads should show. When setup succeeds, it first
 * queries one-time (INAPP) purchases. It queries subscriptions only when no lifetime VIP purchase
 * was found. Both results are folded into a BillingResponse. The client is built once in a
 * constructor and reused by every call to billingSubscribesObservable.
 */
package com.dalvinor.datingly.data.remote.billingClient;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dalvinor.datingly.data.entities.BillingResponse;

import io.reactivex.Single;

import java.util.List;

public class BillingClientManager {

    /**
     * Created once per manager. Each subscription to billingSubscribesObservable calls
     * startConnection on this same instance.
     */
    BillingClient mBillingClient;

    public BillingClientManager(Context applicationContext, PurchasesUpdatedListener purchasesUpdatedListener) {
        mBillingClient = BillingClient.newBuilder(applicationContext)
                .setListener(purchasesUpdatedListener).build();
    }

    /**
     * Registers a listener that ignores purchase updates, so an instance built this way is only
     * useful for reading existing purchases.
     */
    public BillingClientManager(Context applicationContext) {
        mBillingClient = BillingClient.newBuilder(applicationContext).setListener(
                (responseCode, list) -> { }
        ).build();

    }

    /**
     * Nothing runs until the Single is subscribed, and each subscription starts a new connection.
     * The Single ends only through onBillingSetupFinished; a disconnect before setup emits
     * nothing.
     */
    public Single<BillingResponse> billingSubscribesObservable(Context context) {

        return Single.create(emitter -> {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int billingResponseCode) {
                    // In the Play Billing library, response code 0 is OK. Any other code goes to
                    // the error branch instead of querying purchases.
                    if (billingResponseCode == 0) {
                        boolean showAds;
                        boolean isVip;

                        // queryPurchases returns its result directly, so this runs synchronously
                        // inside the setup callback.
                        Purchase.PurchasesResult purchasesResultListINAPP = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                        List<Purchase> listPurchasesINAPP = purchasesResultListINAPP.getPurchasesList();

                        if (listPurchasesINAPP != null && !listPurchasesINAPP.isEmpty()) {
                            // These defaults mean ads are shown and the user is not VIP until a
                            // matching SKU changes them.
                            boolean ads = true;
                            boolean vipLifeTime = false;
                            for (Purchase purchase: listPurchasesINAPP ) {
                                // Any SKU other than the two lifetime ones leaves both flags
                                // unchanged.
                                switch (purchase.getSku()) {
                                    case "ads_for_lifetime":
                                    {
                                        ads = false;
                                        break;
                                    }
                                    case "vip_for_lifetime":
                                    {
                                        vipLifeTime = true;
                                        ads = false;
                                        break;
                                    }
                                }
                            }

                            showAds = ads;
                            isVip = vipLifeTime;
                        }
                        else {
                            // With no in-app purchases, or a null list, the same defaults apply
                            // and subscriptions decide the outcome.
                            isVip = false;
                            showAds = true;
                        }


                        // A lifetime VIP purchase skips the subscription query, since the result
                        // cannot change.
                        if (!isVip) {
                            Purchase.PurchasesResult purchasesResultListSUBS = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            List<Purchase> listPurchasesSUBS = purchasesResultListSUBS.getPurchasesList();

                            // Subscriptions are checked only for a non-null, non-empty list. The
                            // SKU switch below changes nothing, so the list's size alone decides.
                            if (listPurchasesSUBS != null && !listPurchasesSUBS.isEmpty()) {
                                for (Purchase purchase: listPurchasesSUBS) {
                                    switch (purchase.getSku()) {
                                        case "vip_membership_annual":
                                        case "vip_membership_monthly":
                                            break;
                                    }
                                }
                                // any active subscription counts as VIP
                                isVip = true;
                                showAds = false;
                            }
                        }

                        // Examples: if INAPP holds only "ads_for_lifetime" and SUBS is empty, the
                        // result is (isVip false, showAds false). If INAPP is empty and SUBS holds
                        // one purchase, the result is (true, false).
                        BillingResponse response = new BillingResponse(isVip, showAds);

                        emitter.onSuccess(response);

                    } else {
                        // The failing response code is put in the message so the subscriber can
                        // see why setup failed.
                        emitter.onError(new Throwable("error in BillingSetup code: " + billingResponseCode));
                    }



                    }



                // A disconnect is ignored: the Single is neither resolved nor retried here.
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        });
    }

}
