/*
 * Loads and shows ads from AdMob (interstitial and rewarded video) and RevMob (fullscreen and
 * link). Loading runs as a chain on one shared Timer: loadAd waits 10 s, advances state and calls
 * one loader. Each loader then calls loadAd again, either right away when there is nothing to load
 * or from its listener once the ad loads or fails, so only one load is pending at a time. The load
 * flags feed hasAd and hasLink, and show picks a network from them. start must run before any
 * other method, because it creates the ad objects the others use.
 */
package johnny.com.game;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;

import java.util.Timer;
import java.util.TimerTask;

public class Ads {

    static final boolean ADMOB = true, ADMOBTEST = false;
    /**
     * The values 7, 8 and 9 are the type codes that show switches on. AndroidLauncher passes its
     * own private copies of them, so both sets must stay equal. The codes 1 to 4 are the steps of
     * the loading cycle.
     */
    private static final int ADMOB_INTERS = 1, ADMOB_REWARD = 2, REVMOB_LINK = 3, REVMOB_INTERS = 4, INTERSTITIAL = 7, REWARD = 8, LINK = 9;
    /**
     * Loading step last run. It is advanced only inside Timer tasks and wraps back to 0 after step
     * 4.
     */
    int state = 0;

    AndroidLauncher act;
    Main main;

    // interstitial and rewardVideo admob
    private InterstitialAd interstitial;
    private RewardedVideoAd reward;
    /**
     * Set when the AdMob interstitial loads and cleared when it opens; hasAd reads it.
     */
    private boolean admobLoad;
    // REVMOB
    private RevMob revmob;
    private RevMobFullscreen revmobInters;
    private boolean revmobAdLoad;
    private RevMobLink revmobLink;
    private boolean revmobLinkLoad;

    /**
     * Stays false until RevMob reports its session started, and the RevMob loaders skip their step
     * until then.
     */
    private boolean doRevmob = false;
    private final Timer timer = new Timer();

    /**
     * Attaches the rewarded-video listener before any load starts, so load results and rewards are
     * not missed. It then starts the RevMob session and the first loading step, 10 s later.
     */
    public void start(AndroidLauncher act, final Main main) {
        this.act=act;
        this.main=main;
        admobLoad = false;
        reward = MobileAds.getRewardedVideoAdInstance(act);
        reward.setRewardedVideoAdListener(rewardListener);
        interstitial = new InterstitialAd(act);
        interstitial.setAdUnitId(act.getStr(R.string.admob_interstitial));

        revmob = RevMob.startWithListener(act, new RevMobAdsListener() {
            @Override
            public void onRevMobSessionStarted() {
                doRevmob=true;
            }
        }, act.getStr(R.string.revmob_id));

        revmobAdLoad = false;
        revmobLinkLoad = false;
        loadAd();
    }

    void didInitialized() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 5000);
    }

    // cycles through the ad loaders, one every 10 seconds
    private void loadAd() {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                state++;
                switch (state) {
                    case ADMOB_INTERS:
                        loadAdmobInterstitial();
                        break;
                    case ADMOB_REWARD:
                        loadAdmobReward();
                        break;
                    case REVMOB_LINK:
                        loadRevmobLink();
                        break;
                    case REVMOB_INTERS:
                        loadRevmobInterstitial();
                        break;
                    default:
                        state=0;
                        loadAd();
                }
            }
        }, 10000);
    }

    /**
     * For INTERSTITIAL, the AdMob ad is used only when it is loaded and install is false;
     * otherwise the RevMob fullscreen ad is shown if loaded, or nothing happens. REWARD tells the
     * player by dialog when no video is ready.
     */
    public void show(int type, boolean install) {
        switch (type) {
            case INTERSTITIAL:
                if (interstitial.isLoaded() && !install) {
                    interstitial.show();
                } else {
                    if (revmobAdLoad)
                        revmobInters.show();
                }
                break;
            case LINK:
                if (revmobLinkLoad)
                    revmobLink.open();
                break;
            case REWARD:
                if (reward.isLoaded()) {
                    reward.show();
                } else {
                    act.showDialog("No content yet","Check your connection","OK");
                }
                break;
        }
    }

    void loadAdmobInterstitial() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An ad that is already loaded needs no request, so the chain moves straight on to
                // the next step.
                if (interstitial.isLoaded())
                    loadAd();
                else {
                    interstitial.loadAd(new AdRequest.Builder().build());
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            main.log("admob interstitial opened");
                            // Once opened, the ad no longer counts as available for hasAd.
                            admobLoad=false;
                        }

                        @Override
                        public void onAdLoaded() {
                            main.log("admob interstitial loaded");
                            // Both success and failure continue the chain. Without these calls,
                            // loading would stop at this step.
                            loadAd();
                            admobLoad = true;
                        }

                        @Override
                        public void onAdFailedToLoad(int error) {
                            main.log("admob interstitial failed");
                            loadAd();
                        }
                    });
                }
            }
        });
    }

    void loadAdmobReward() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String id=act.getStr(R.string.admob_reward);
                // As with the interstitial, a ready video only advances the chain. Otherwise the
                // result arrives through rewardListener, which continues it.
                if (reward.isLoaded())
                    loadAd();
                else {
                    reward.loadAd(id, new AdRequest.Builder().build());
                }
            }
        });
    }

    //interstitial and rewardvideo admob

    RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {

        @Override
        public void onRewarded(RewardItem reward) {
            // Rewards the player with one life per completed rewarded video.
            main.player.giveLife(1);
        }

        @Override
        public void onRewardedVideoAdClosed() {
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int arg0) {
            main.log("admob reward failed");
            loadAd();
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            main.log("admob reward loaded");
            loadAd();
        }

        @Override
        public void onRewardedVideoAdOpened() {
        }

        @Override
        public void onRewardedVideoStarted() {
        }
    };

    public void loadRevmobLink() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new link is created only while none is held and the session has started.
                // Otherwise this step is skipped and the chain moves on.
                if (!revmobLinkLoad && doRevmob) {
                    revmobLink = revmob.createLink(act, new RevMobAdsListener() {

                        public void onRevMobAdNotReceived(String message) {
                            main.log("revmob link failed");
                            loadAd();
                        }

                        public void onRevMobAdReceived() {
                            main.log("revmob link succesfull");
                            revmobLinkLoad = true;
                            loadAd();
                        }

                        @Override
                        public void onRevMobAdClicked() {
                            // A used link is cleared so the next pass of the cycle creates a fresh
                            // one.
                            revmobLinkLoad=false;
                        }
                    });
                } else {
                    loadAd();
                }
            }
        });
    }

    void loadRevmobInterstitial() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same rule as the link: only one fullscreen ad is held, and only after the
                // session has started.
                if (!revmobAdLoad && doRevmob) {
                    revmobInters = revmob.createFullscreen(act, new RevMobAdsListener() {

                        public void onRevMobAdNotReceived(String message) {
                            main.log("revmob ad failed");
                            loadAd();
                        }

                        public void onRevMobAdReceived() {
                            main.log("revmob ad succesfull");
                            revmobAdLoad = true;
                            loadAd();
                        }
                        public void onRevMobAdDisplayed() {
                            // Showing the ad frees the slot, so the next cycle pass loads a
                            // replacement.
                            revmobAdLoad=false;
                        }
                    });
                } else {
                    loadAd();
                }
            }
        });
    }

    /**
     * True when either interstitial network has reported a loaded ad.
     */
    public boolean hasAd() {
        return admobLoad || revmobAdLoad;
    }

    public boolean hasLink(){
        return revmobLinkLoad;
    }

    /**
     * Forwards the activity lifecycle to the rewarded-video object. These calls require start to
     * have run.
     */
    public void onResume(){reward.resume();}
    public void onPause(){ reward.pause(); }
    public void onDestroy(){reward.destroy();}
}
