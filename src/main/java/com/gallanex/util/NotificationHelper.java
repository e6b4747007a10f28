/*
 * Builds the foreground notification for the recording service and sends start and stop intents to
 * it. buildForegroundNotification creates a low-importance channel on Android O and later, then a
 * notification whose tap opens MainActivity. Both start and stop go through startService, so the
 * stop intent reaches onStartCommand just as the start does.
 */
package com.gallanex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.karumi.dexter.R;
import com.gallanex.activity.MainActivity;
import com.gallanex.service.RecordService;

public class NotificationHelper {

    private static final String CHANNEL_ID = "record_chanel_id";
    private static final String CHANNEL_NAME = "record";
    private static final String CHANNEL_DESCRIPTION = "record_description";

    /**
     * On Android O and later the channel must exist before a notification can use it. It is
     * created on every call; an existing channel with the same ID stays in place. IMPORTANCE_LOW
     * shows it without sound.
     */
    public static Notification buildForegroundNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.O) {
            if (notificationManager!=null) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras.
        PendingIntent pi=PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b=null;
        // From O, the channel-ID constructor is needed, because a notification without a channel
        // is not shown.
        if (android.os.Build.VERSION.SDK_INT
                >= android.os.Build.VERSION_CODES.O) {
             b =  new NotificationCompat.Builder(context, CHANNEL_ID);
        } else {
             b =   new NotificationCompat.Builder(context);
        }

        // The title comes from the R class imported from the dexter package. The text and icon
        // come from the app's own R.
        b.setContentTitle(context.getString(R.string.app_name));
        b.setContentText(context.getString(com.voiceeffect.changevoice.voiceconverter.R.string.running_record));
        b.setContentIntent(pi);
        b.setSmallIcon(com.voiceeffect.changevoice.voiceconverter.R.mipmap.ic_launcher);
        return b.build();
    }

    public static void startRecordService(Context context) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(RecordService.ACTION_START_RECORD);
        context.startService(intent);
    }

    public static void stopRecordService(Context context) {
        Intent intent = new Intent(context, RecordService.class);
        intent.setAction(RecordService.ACTION_STOP_RECORD);
        // Uses startService rather than stopService, so the running service gets
        // ACTION_STOP_RECORD and finishes the file itself.
        context.startService(intent);
    }

}
