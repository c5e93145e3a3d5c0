// Stand-in for the RevMob SDK (no network here): the callbacks Ads overrides.
package com.revmob;

public abstract class RevMobAdsListener {
    public void onRevMobSessionStarted() {}
    public void onRevMobAdReceived() {}
    public void onRevMobAdNotReceived(String message) {}
    public void onRevMobAdDisplayed() {}
    public void onRevMobAdClicked() {}
}
