// Stand-in for Google Mobile Ads (no network here): what a watched reward video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();
    int getAmount();
}
