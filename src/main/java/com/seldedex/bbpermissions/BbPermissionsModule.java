/*
 * Lets JS, under the name BbPermissions, request one Android runtime permission and get a promise
 * back. requestPermission stores the promise and asks the activity. The answer comes back through
 * onRequestPermissionsResult, which BbPermissionsPackage forwards from the activity, and which
 * resolves the stored promise and then clears it.
 */
package com.seldedex.bbpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Asks Android for a runtime permission and resolves the promise with whether it was granted.
 */
public class BbPermissionsModule extends ReactContextBaseJavaModule {

    private static final int PERMISSION_REQ_CODE = 4321;

    private Activity mActivity;
    /**
     * Holds one pending promise: a second request made before the first answer replaces it, and
     * only the latest one is resolved.
     */
    private Promise mPromise;

    public BbPermissionsModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "BbPermissions";
    }

    @ReactMethod
    public void requestPermission(String permission, Promise promise) {
        mPromise = promise;
        mActivity.requestPermissions(new String[]{permission}, PERMISSION_REQ_CODE);
    }

    void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_CODE && mPromise != null) {
            // Resolves true only when the result has an entry and its first entry is
            // PERMISSION_GRANTED; an empty result array resolves false, and other request codes
            // are left alone.
            mPromise.resolve(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            // Cleared, so a later callback with the same code finds no promise and does nothing.
            mPromise = null;
        }
    }
}
