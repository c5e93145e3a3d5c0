// Stand-in for Google Mobile Ads (no network here): the interstitial callbacks Ads overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
}
