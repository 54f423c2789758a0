/*
 * Loads a banner ad into an AdView using a default AdRequest. The second form also attaches an
 * AdListener to the view after starting the load.
 */
package com.dalvinor.datingly.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdsUtils {
    public static void initAd(AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static void initAd(AdView adView, AdListener adListener){
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(adListener);
    }

}
