/*
 * Posts one notification with the app icon as both small and large icon, the given title and
 * message, and a caller-supplied PendingIntent. The two builder branches differ only in whether
 * the default notification sound is attached. On API 26 and above the channel is registered before
 * notify(). The decoded large-icon bitmap is recycled once the notification has been built and
 * posted.
 */
package com.norsanex.kcc.channeling.framework.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norsanex.R;

public class NotificationUIUtil {
    public static void sendNotification(Context context, int id, String title, String clsName, String pushMessage, boolean bCancelable, boolean bPlaySound, PendingIntent pendingIntent) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.cl_icon);

        // The same ID must be passed to the NotificationChannel below, because on API 26 and above
        // a notification is only shown on a registered channel.
        String CHANNEL_ID = "알람";
        NotificationCompat.Builder notificationBuilder = null;

        if(bPlaySound) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.cl_icon)
                    .setLargeIcon(icon)  /*Notification icon image*/
                    .setContentTitle(title)
                    .setContentText(pushMessage)
                    .setAutoCancel(bCancelable)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri);
        }else {
            notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.cl_icon)
                    .setLargeIcon(icon)  /*Notification icon image*/
                    .setContentTitle(title)
                    .setContentText(pushMessage)
                    .setAutoCancel(bCancelable)
                    .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "기본 채널",
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("알림을 수신합니다.");
            notificationManager.createNotificationChannel(channel);
        }

        // Posting with an id already in use replaces that notification instead of adding a new
        // one.
        notificationManager.notify(id, notificationBuilder.build());
        // build() has already run, so the bitmap can be recycled here.
        if(!icon.isRecycled())
            icon.recycle();
    }
}
