/*
 * Lets JavaScript register circular geofences with Google Play Services location APIs. init stores
 * the region URL in ApplicationData, resets the queued fence list, and replaces and connects the
 * client. setLocation then queues fences, and startMonitoringForRegions registers the whole list
 * against a broadcast PendingIntent aimed at GeofenceTransitionsIntentService; cleanup removes
 * fences through an equivalent PendingIntent. init must run first, since it creates the list and
 * client. Monitoring and cleanup reject until the client reports connected, and results of the
 * registration calls are only logged in onResult.
 */
package com.seldedex.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.seldedex.ApplicationData;

import java.util.ArrayList;

/**
 * The module is its own connection and result listener, so every client callback and add/remove
 * result lands in the methods at the end of this class.
 */
public class GeofenceModule extends ReactContextBaseJavaModule implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<Status>
{
    private static final String TAG = "BBDGeofence";


    /**
     * Supplies the application context used to build the client and the transition intent.
     */
    private Activity mActivity = null;

    /**
     * Stores the PendingIntent used to request geofence monitoring.
     */
    private PendingIntent mGeofencePendingIntent;


    /**
     * Client for Google Play Services and the geofencing service.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Accumulates fences across setLocation calls and is cleared only by init.
     */
    private ArrayList<Geofence> mGeofenceList;


    public String mUrl;



    public GeofenceModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    /*
        Returns the name of the module
     */
    @Override
    public String getName() {
        return "Geofence";
    }

    /*
        Instantiates, builds and connects the geofence client. Client is for connections to Google Play Services
        and the geofencing service. Make sure the geofence client is ready before the application attempts
        to add geofences or remove geofences.
     */
    @ReactMethod
    public void init(String url, Promise callback) {

        // The URL is kept in shared ApplicationData rather than on this module.
        ApplicationData.setRegionUrl(url);

        // Calling init again discards any fences queued but not yet handed to
        // startMonitoringForRegions.
        mGeofenceList = new ArrayList<Geofence>();
        mGeofencePendingIntent = null;
        // An earlier client is disconnected before being replaced, so repeated init calls do not
        // leave old connections open.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity.getApplicationContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // connect() returns before the connection is made, and the promise resolves right away. A
        // startMonitoringForRegions call made immediately afterwards can still find the client
        // unconnected and reject.
        mGoogleApiClient.connect();

        callback.resolve("true");
    }

    /*
        Runs client cleanup and removes all geofences
     */
    @ReactMethod
    public void cleanup(Promise callback) {

        if(!mGoogleApiClient.isConnected()){

            Log.d(TAG,"google client api not connected");
            callback.reject("false");

        } else {

            // The promise resolves once removal is requested. Whether removal succeeded is only
            // seen in onResult.
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent()).setResultCallback(this);
            callback.resolve("true");

        }
    }

    /*
        Sets a location for which we monitor the device to enter and exit the area.
        We build a geofence object and add it to our array of geofence objects.
        Does not trigger any monitoring.
        Rejects if the region cannot be parsed, and resolves true otherwise
     */
    @ReactMethod
    public void setLocation(ReadableMap region, Promise callback) {

        Log.d(TAG, "setLocation called");

        try {

            // Latitude and longitude arrive as strings and are parsed below, while radius is a
            // number. For example, latitude "52.1", longitude "4.3", radius 150 gives a 150 m
            // circle. A non-numeric string throws NumberFormatException, which the catch turns
            // into a rejection.
            String lat = region.getString("latitude");
            String lon = region.getString("longitude");
            Float rad = (float) region.getDouble("radius");
            String uuid = region.getString("uuid");

            // The uuid becomes the request id that identifies this fence in transition events. The
            // fence never expires and reports only entry and exit, with no dwell.
            mGeofenceList.add(new Geofence.Builder()
                    .setRequestId(uuid)
                    .setCircularRegion(Double.parseDouble(lat), Double.parseDouble(lon), rad)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                            Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());

            callback.resolve("true");
        } catch (Exception e) {

            Log.d(TAG, "failed to parse object for setLocation: ", e);
            callback.reject(e);

        }
    }

    @ReactMethod
    public void startMonitoringForRegions(Promise callback) {


        if(!mGoogleApiClient.isConnected()) {

            Log.d(TAG,"google client api not connected");
            callback.reject("false");

        } else {

            try {

                // The whole accumulated list is submitted in one request. As with cleanup,
                // resolving below means the request was issued, not that Play Services accepted
                // it.
                LocationServices.GeofencingApi.addGeofences(
                        mGoogleApiClient,
                        mGeofenceList,
                        getGeofencePendingIntent()
                ).setResultCallback(this);

                Log.d(TAG,"started monitoring for geofence");
                callback.resolve("true");

            } catch (SecurityException securityException) {

                // Play Services throws SecurityException here when the app lacks location
                // permission.
                Log.e(TAG, "Security exception inside geofencing api " + securityException);
                callback.reject("false");

            } catch (Exception e) {

                Log.e(TAG, "Exception geofencing api " + e);
                callback.reject("false");

            }
        }
    }


    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences. Location Services
     * issues the Intent inside this PendingIntent whenever a geofence transition occurs for the
     * current list of geofences.
     *
     * @return A PendingIntent for the component that handles geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(mActivity.getApplicationContext(), GeofenceTransitionsIntentService.class);

        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when calling
        // addGeofences() and removeGeofences().
        return PendingIntent.getBroadcast(mActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    /**
     * Runs when the result of calling addGeofences() and removeGeofences() becomes available.
     * Either method can complete successfully or with an error.
     *
     * @param status The Status returned when addGeofences() or removeGeofences() get called.
     */
    @Override
    public void onResult(Status status) {
        // Failures reported here are logged only and never reach JavaScript.
        Log.d(TAG, "results is: " + status);
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // After a failed connection the client stays disconnected, so later monitoring and cleanup
        // calls reject.
        Log.d(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult
                .getErrorCode());
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "Connected to GoogleApiClient");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "Connection suspended");
    }



}
