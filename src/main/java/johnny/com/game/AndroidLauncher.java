/*
 * Android activity that hosts the libGDX game and serves as its Communicator, the bridge for ads,
 * dialogs, sharing, URLs and scheduled notifications. onCreate builds a fullscreen view with Main
 * inside, then creates and starts Ads. Requests from the game that touch Android UI are posted
 * with runOnUiThread. The dialogs freeze game updates through main.skipUpdate(true) and release
 * them on any answer or cancel. Activity lifecycle events are passed on to Ads.
 */
package johnny.com.game;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.util.Calendar;

import johnny.com.game.interfaces.Communicator;

public class AndroidLauncher extends AndroidApplication implements Communicator {

    Main main;
    View gameView;
    RelativeLayout layout;
    Ads ads;

    /**
     * Routes all logging to Main.log, so showToast writes only to the log.
     */
    public void log(String t) {
        main.log(t);
    }

    @Override
    public void openURL(String url) {
        startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)));
    }


    public String getPackage() {
        return getApplicationContext().getPackageName();
    }

    @Override
    public void showToast(String msg) {
        log(msg);
    }

    /**
     * requestWindowFeature has to come before setContentView. Ads starts last, after Main and the
     * game view exist, because it takes both the activity and main.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new RelativeLayout(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        main = new Main(this);
        gameView = initializeForView(main);
        layout.addView(gameView);
        setContentView(layout);
        ads = new Ads();
        ads.start(this, main);

    }

    public boolean hasAd() {
        // Returns false while ads is still null, as all the other ad methods below do.
        return ads != null ? ads.hasAd() : false;
    }

    @Override
    public void showInterstitial(final boolean install) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ads != null) {
                    ads.show(INTERSTITIAL, install);
                }
            }
        });
    }

    @Override
    public void showRewardVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ads != null) {
                    ads.show(REWARD, true);
                }
            }
        });
    }

    @Override
    public void showNativeLink() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ads != null) {
                    ads.show(LINK, true);
                }
            }
        });
    }

    @Override
    public boolean hasLink() {
        if (ads == null)return false;
        return ads.hasLink();
    }

    public void onResume(){
        super.onResume();
        if(ads != null){
            ads.onResume();
        }
    }

    public void onPause(){
        super.onPause();
        if(ads != null){
            ads.onPause();
        }
    }

    public void onDestroy(){
        super.onDestroy();
        if(ads != null){
            ads.onDestroy();
        }
    }

    /**
     * These codes must match the ones Ads.show switches on.
     */
    private static final int INTERSTITIAL = 7, REWARD = 8, LINK = 9;


    public void showDialog(final String title, final String desc, final String accept) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogMessage(title, desc, accept);
            }
        });
    }

    /**
     * The game is paused after show(), and both the button and cancel resume it. Without the
     * cancel listener, dismissing with Back would leave updates frozen.
     */
    void dialogMessage(String title, String desc, String accept) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        main.skipUpdate(false);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                main.skipUpdate(false);
            }
        })
                .show();
        main.skipUpdate(true);
    }

    @Override
    public void exitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showExit();
            }
        });
    }

    /**
     * Yes schedules a comeback notification 1020 minutes (17 hours) ahead when notifications are
     * on, then exits. No and cancel just unfreeze the game.
     */
    void showExit() {
        new AlertDialog.Builder(this)
                .setTitle("Exit")
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(main.menu.notifOn) {
                            setNotification("Hey, come back for the adventure!",1020);
                        }
                        Gdx.app.exit();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        main.skipUpdate(false);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        main.skipUpdate(false);
                    }
                })
                .show();
        main.skipUpdate(true);
    }


    @Override
    public void share(String score) {
        ShareCompat.IntentBuilder
                .from(this)
                .setText(getStr(R.string.app_name) + " is an amazing game. My best scores got " + score + ", try to beat me!" + " Playstore https://play.google.com/store/apps/details?id=" + getPackage())
                .setType("text/plain")
                .setChooserTitle("Share Via")
                .startChooser();
    }

    public String getStr(int id) {
        return getResources().getString(id);
    }

    /**
     * Sets an alarm mins minutes from now that wakes the device and broadcasts to AlarmReceiver.
     * The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later call
     * replaces the earlier alarm and its text.
     */
    void setNotification(String desc, int mins) {
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.MINUTE, mins);

        Intent intent = new Intent(this,AlarmReceiver.class);
        intent.putExtra("title",getStr(R.string.app_name));
        intent.putExtra("text",desc);

        PendingIntent pendingIntent=PendingIntent.getBroadcast(this, 252712, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager)getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),pendingIntent);

    }
}
