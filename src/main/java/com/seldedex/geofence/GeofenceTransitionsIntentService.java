/*
 * Turns each geofence event into one HTTP PUT per triggering region. The JSON body names the
 * transition, and each PUT goes to ApplicationData's region URL together with the region's request
 * id. Events that carry an error are logged and dropped.
 */
package com.seldedex.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.seldedex.ApplicationData;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Receives the geofence transitions that the location service fires through GeofenceModule's
 * PendingIntent, and PUTs each triggering region's transition to the region URL.
 */
public class GeofenceTransitionsIntentService extends BroadcastReceiver {

    private static final String TAG = "BBDGeofenceTransitions";

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event.hasError()) {
            Log.e(TAG, "geofencing event has an error");
            return;
        }

        // Any transition other than ENTER, dwell included, is reported as exit.
        String transition = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER ? "enter" : "exit";
        // The body is {"transition":"enter"} or {"transition":"exit"}.
        JSONObject json = new JSONObject(Collections.singletonMap("transition", transition));
        for (Geofence geofence : event.getTriggeringGeofences()) {
            // Starts one task per triggering geofence, and all of them share the same JSONObject.
            new HttpPut(json).execute(ApplicationData.getRegionUrl(), geofence.getRequestId());
        }
    }
}
