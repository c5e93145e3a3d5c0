// Stand-in for the RevMob SDK (no network here): the session starts and every ad loads, each
// callback posted to the main thread.
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;

public class RevMob {
    /**
     * Ignores the activity and app id and always starts the session; the real SDK contacts its
     * servers and can fail.
     */
    public static RevMob startWithListener(Activity activity, final RevMobAdsListener listener, String appId) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobSessionStarted();
            }
        });
        return new RevMob();
    }

    public RevMobLink createLink(Activity activity, RevMobAdsListener listener) {
        received(listener);
        return new RevMobLink(listener);
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        received(listener);
        return new RevMobFullscreen(listener);
    }

    private static void received(final RevMobAdsListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRevMobAdReceived();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
