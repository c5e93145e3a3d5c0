/*
 * Posts the game's notification when the alarm set by AndroidLauncher.setNotification fires. The
 * title and text come from the intent extras, and tapping the notification opens AndroidLauncher
 * and dismisses the notification.
 */
package johnny.com.game;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver  {
    @Override
    public void onReceive(Context context, Intent intent){
        // Reads the "title" and "text" extras that setNotification always puts on its intent.
        Bundle bundle=intent.getExtras();
        String title =bundle.getString("title");
        String text =bundle.getString("text");
        int icon= R.drawable.notif;
        Intent notificationIntent=new Intent(context, AndroidLauncher.class);
        PendingIntent contentIntent =PendingIntent.getActivity(context, 0, notificationIntent,0);
        NotificationManager nm=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif=new NotificationCompat.Builder(context)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(icon)
                .setLights(Color.YELLOW,500,500)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .build();
        // Uses a fixed id of 0, so a new notification replaces one still showing instead of
        // stacking.
        nm.notify(0, notif);
    }
}
