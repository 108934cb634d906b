/*
 * Registers a single GeofenceModule built with the activity passed at construction, so the module
 * can act on that activity.
 */
package com.seldedex.geofence;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.seldedex.BasePackage;

import java.util.Collections;
import java.util.List;

public class GeofencePackage extends BasePackage {

    private Activity mActivity;

    public GeofencePackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a fresh module on each call; every module built holds the same activity.
        return Collections.<NativeModule>singletonList(new GeofenceModule(reactContext, mActivity));
    }
}
