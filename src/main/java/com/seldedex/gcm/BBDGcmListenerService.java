/*
 * Handles incoming push messages, choosing between three outcomes based on the content-available
 * flag and the shared ApplicationData.applicationOnPause string. A silent push (flag 1) is
 * forwarded to MainActivity with its db_url only while the app is in the foreground; otherwise it
 * is dropped. A normal push opens MainActivity directly with a popup flag when the app is in the
 * foreground. Otherwise it is posted as a system notification whose tap opens MainActivity with
 * the message extras.
 */
package com.seldedex.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.seldedex.ApplicationData;
import com.seldedex.MainActivity;

public class BBDGcmListenerService extends GcmListenerService {


    private static final String TAG = "BBDGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {


        String message = data.getString("message");
        String title = data.getString("title");
        String message_uuid = data.getString("message_uuid");
        String db_url = data.getString("db_url");
        // Both numeric fields default to "0" when the key is absent. A present but non-numeric
        // value makes parseInt throw.
        int content_available = Integer.parseInt(data.getString("content-available","0"));
        int notification_id = Integer.parseInt(data.getString("notification_id","0"));


        Log.d(TAG, "message received");
        // Only the exact string "false" counts as foreground, and a null state counts as
        // background. For example, content-available 1 with the state "true" matches neither
        // branch, so the message is ignored.
        if(content_available == 1 && ApplicationData.applicationOnPause != null && ApplicationData.applicationOnPause.equals("false")) {

            sendSilentNotification(db_url);

        } else if(content_available != 1){

            sendNotification(message, title, message_uuid, notification_id);

        }


    }

    private void sendSilentNotification(String url) {
        Log.d(TAG,"Silent push");

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required to start an activity from a service context. SINGLE_TOP hands the
        // intent to an existing top instance instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("db_url", url);
        intent.putExtra("silent_push",true);

        startActivity(intent);
    }


    private void sendNotification(String message, String title, String message_uuid, int notification_id) {
        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message", message);
        intent.putExtra("message_uuid", message_uuid);

        // In the foreground the message goes straight to the activity, which is told to show a
        // popup, and no system notification is posted.
        if(ApplicationData.applicationOnPause != null && ApplicationData.applicationOnPause.equals("false")) {

            Log.d(TAG,"application on pause false");

            intent.putExtra("showPopUp", true);
            startActivity(intent);

        } else {

            Log.d(TAG,"application on pause true");

            // The icon is looked up by resource name at runtime. getIdentifier returns 0 if no
            // drawable named notification exists.
            int small_icon = getResources().getIdentifier("notification", "drawable", getPackageName());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Using notification_id as the request code keeps pending intents for different ids
            // apart. FLAG_UPDATE_CURRENT replaces the extras of a matching one, and ONE_SHOT lets
            // it fire once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(small_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id already shown replaces that notification. Every message without a
            // notification_id therefore shares slot 0.
            notificationManager.notify(notification_id, notificationBuilder.build());

        }

    }

}
