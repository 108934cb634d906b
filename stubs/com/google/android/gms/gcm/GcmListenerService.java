/*
 * Stand-in for Google Play services' GCM listener service, which no registry serves: the GCM host
 * on the device delivers each push message by calling onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Nothing here hands incoming messages to this method, unlike the real service.
     */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
