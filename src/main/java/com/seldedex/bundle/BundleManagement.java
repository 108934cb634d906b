/*
 * Exposes bundle management to React Native JavaScript under the name BundleManagement. Reload
 * requests go to the shared BundleSwitcher, and the chosen bundle is then recorded in
 * ValidatedBundles. That record of the current bundle id is what validate, invalidate and the
 * query methods all read. Installing a version downloads a bundle file into that version's
 * directory.
 */
package com.seldedex.bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.seldedex.utils.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class BundleManagement extends ReactContextBaseJavaModule {

    private BundleSwitcher mSwitcher;
    private ValidatedBundles mBundles;

    public BundleManagement(ReactApplicationContext reactContext, BundleSwitcher switcher) {
        super(reactContext);

        mSwitcher = switcher;
        mBundles = new ValidatedBundles(reactContext);
    }

    @Override
    public String getName() {
        return "BundleManagement";
    }

    @ReactMethod
    public void reloadBundle(String bundle, String page) {
        // The switcher reloads first, and only then is the bundle stored as current, so a later
        // validateBundle or invalidateBundle call acts on this bundle id.
        mSwitcher.reloadBundle(bundle);
        mBundles.setCurrentBundle(bundle);
    }

    @ReactMethod
    public void validateBundle() {
        mBundles.addToValidBundles(mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void invalidateBundle() {
        mBundles.removeFromValidBundles(mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void installBundle(String bundleUrl, String versionId, Callback onEndCallback) {
        DownloadTask task = new DownloadTask(onEndCallback);
        // The target path is the version's directory plus a fixed file name. For versionId "7" the
        // file is written as main.android.jsbundle inside the directory returned for "7". The
        // download's outcome reaches JavaScript only through onEndCallback.
        task.execute(bundleUrl, mBundles.getBundleDirectoryWithVersion(versionId) + "/main.android.jsbundle");
    }

    @ReactMethod
    public void currentBundleWithCallback(Callback callback) {
        String bundleId = mBundles.getCurrentBundleId();
        // A null first argument signals no error, and the second carries the result.
        callback.invoke(null, bundleId);
    }

    @ReactMethod
    public void shellVersionWithCallback(Callback callback) {
        callback.invoke(null, mBundles.getShellVersion());
    }

    @ReactMethod
    public void buildUUIDWithCallback(Callback callback) {
        callback.invoke(null, mBundles.getBuildUUID());
    }

    @Override
    public Map<String, Object> getConstants() {
        // These values are read when the bridge asks for constants, so a later reloadBundle is not
        // reflected here. currentBundleWithCallback reads the live value instead.
        final Map<String, Object> constants = new HashMap<>();
        constants.put("currentBundle", mBundles.getCurrentBundleId());
        constants.put("shellVersion", mBundles.getShellVersion());
        constants.put("buildUUID", mBundles.getBuildUUID());
        constants.put("appVersion", mBundles.getAppVersion());
        return constants;
    }
}
