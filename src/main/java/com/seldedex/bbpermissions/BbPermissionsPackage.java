/*
 * Registers BbPermissionsModule and relays the permission answers that the activity receives to
 * the module it registered.
 */
package com.seldedex.bbpermissions;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.seldedex.BasePackage;

import java.util.Collections;
import java.util.List;

public class BbPermissionsPackage extends BasePackage {

    private Activity mActivity;
    private BbPermissionsModule mModule;

    public BbPermissionsPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Keeps the module it creates and replaces any earlier one, so forwarded answers go to the
        // most recently created module. Answers that arrive before the first call are dropped by
        // the null check below.
        mModule = new BbPermissionsModule(reactContext, mActivity);
        return Collections.<NativeModule>singletonList(mModule);
    }

    /**
     * Called by the activity with the answer to a request that the module made.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mModule != null) {
            mModule.onRequestPermissionsResult(requestCode, grantResults);
        }
    }
}
