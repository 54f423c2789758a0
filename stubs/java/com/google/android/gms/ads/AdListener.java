// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, not rebuilt). The AdView
// stand-in loads no ad, so it has nothing to report.
package com.google.android.gms.ads;

public abstract class AdListener {
}
