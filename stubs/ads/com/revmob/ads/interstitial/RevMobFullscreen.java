// Stand-in for the RevMob SDK (no network here): showing the fullscreen ad displays it.
package com.revmob.ads.interstitial;

import com.revmob.RevMobAdsListener;

public class RevMobFullscreen {
    private final RevMobAdsListener listener;

    public RevMobFullscreen(RevMobAdsListener listener) {
        this.listener = listener;
    }

    public void show() {
        listener.onRevMobAdDisplayed();
    }
}
