// Stand-in for Google Mobile Ads (no network here): a load always succeeds, its callback posted
// to the main thread; a shown video plays through at once and rewards one item.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    /**
     * Calls every callback at once with a fixed reward of one "life", where the real SDK plays a
     * video first.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(new RewardItem() {
            public String getType() { return "life"; }
            public int getAmount() { return 1; }
        });
        listener.onRewardedVideoAdClosed();
    }

    public void resume() {}
    public void pause() {}
    public void destroy() {}
}
