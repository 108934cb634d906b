/*
 * Hosts the React Native app registered as "seldedex": it builds a ReactInstanceManager with the
 * native packages, picks which JS bundle file to run, shows it in a ReactRootView and forwards
 * lifecycle, key, back, activity-result and permission callbacks to that manager. In debug builds
 * on API 23 and above, loading waits for the draw-over-apps permission, looping between a dialog,
 * the system settings screen and onActivityResult until it is granted or the user quits.
 * reloadBundle later swaps in a manager for a given bundle id. Push-notification intents become JS
 * device events once a React context exists.
 */
package com.seldedex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;

import com.brentvatne.react.ReactVideoPackage;
import com.burnweb.rnsimplealertdialog.RNSimpleAlertDialogPackage;
import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.github.zafarkhaja.semver.Version;
import com.seldedex.analytics.AnalyticsPackages;
import com.seldedex.audio_player.RNAudioPlayerPackage;
import com.seldedex.bbcontacts.BbContactsManagerPackage;
import com.seldedex.bbpermissions.BbPermissionsPackage;
import com.seldedex.beacon.BeaconPackage;
import com.seldedex.bundle.BundlePackage;
import com.seldedex.bundle.BundleSwitcher;
import com.seldedex.bundle.ValidatedBundles;
import com.seldedex.calendar.CalendarPackage;
import com.seldedex.fs.FileSystemPackage;
import com.seldedex.gcm.GcmPackages;
import com.seldedex.geofence.GeofencePackage;
import com.seldedex.keepawake.KeepAwakePackage;
import com.seldedex.lifecycle.LifecyclePackage;
import com.seldedex.mapview.MapPackages;
import com.seldedex.share.SharePackage;
import com.seldedex.statusbar.StatusBarPackage;
import com.seldedex.uuid.UUIDHelperPackage;

import org.pgsqlite.SQLitePluginPackage;

import java.util.List;

public class MainActivity extends Activity implements DefaultHardwareBackBtnHandler, BundleSwitcher {

    private static final String TAG = "BBDMainActivity";
    /**
     * Ties the settings-screen result back to the overlay permission flow in onActivityResult.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1234;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mReactRootView;
    /**
     * Boxed so that null means BuildConfig has not been read yet.
     */
    private Boolean isDebug = null;
    /**
     * Replaced on every createNewInstanceManager call, so permission results reach the package
     * inside the newest manager.
     */
    private BbPermissionsPackage bbPermissionsPackage;
    /**
     * Used both as the asset name inside the APK and as the file name inside each downloaded
     * bundle directory.
     */
    private static final String BUNDLE_NAME = "main.android.jsbundle";
    /**
     * Name of the BuildConfig field read by reflection.
     */
    private static String buildConfigDebug = "DEBUG";


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (bbPermissionsPackage != null) {
            bbPermissionsPackage.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //the draw on top permission is only needed on Marshmallow (api 23) and above, in case of developer mode
        if (getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                loadSeldeDex();
            }
            else {
                showPermissionDialog();
            }
        }
        else {
            // Release builds, or debug builds below API 23, load at once without the overlay
            // check.
            loadSeldeDex();
        }
    }



    /**
     * Resolves the three string resources by name at runtime. The dialog cannot be dismissed, so
     * the user must choose: the negative button ends the process, and the positive one opens this
     * package's overlay settings, whose result returns to onActivityResult under
     * OVERLAY_PERMISSION_REQ_CODE.
     */
    protected void showPermissionDialog() {
        int close_overlay = getResources().getIdentifier("close_overlay_permissions_button", "string", getPackageName());
        int edit_overlay = getResources().getIdentifier("edit_overlay_permissions_button", "string", getPackageName());
        int overlay_message = getResources().getIdentifier("overlay_permissions_message", "string", getPackageName());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(close_overlay, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
                MainActivity.this.finish();
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        builder.setPositiveButton(edit_overlay, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                dialog.cancel();
                startActivityForResult(i, OVERLAY_PERMISSION_REQ_CODE);
            }
        });
        builder.setMessage(overlay_message);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }



    /**
     * Passing null makes setBundlePath choose the bundle. onResume is called directly so the new
     * manager is handed this activity right away.
     */
    protected void loadSeldeDex() {
            mReactRootView = new ReactRootView(this);

            mReactInstanceManager = createNewInstanceManager(null);

            mReactRootView.startReactApplication(mReactInstanceManager, "seldedex", null);

            setContentView(mReactRootView);
            onResume();
    }

    /**
     * Reads BuildConfig.DEBUG only on the first call and caches it; the cast expects that field to
     * be a Boolean.
     */
    protected boolean getUseDeveloperSupport() {
        if (null == isDebug){
            isDebug = (Boolean) ApplicationData.getBuildConfigValue(buildConfigDebug);
        }
        return isDebug;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Back from the overlay permission settings screen;
            // load the app if the permission is now granted, otherwise ask again.
            if (getUseDeveloperSupport() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    loadSeldeDex();
                }
                else {
                    showPermissionDialog();
                }
            }
        }

        // Runs for every request code, including the overlay one after it is handled above.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds the native packages in a fixed order, then sets the bundle source: an explicit bundleId
     * goes straight to that bundle's file, while null defers to setBundlePath.
     */
    private ReactInstanceManager createNewInstanceManager(String bundleId) {
        // This call also fills isDebug, which setUseDeveloperSupport below reads straight from the
        // field.
        Log.d(TAG, "debug is: " + getUseDeveloperSupport());
        bbPermissionsPackage = new BbPermissionsPackage(this);
        ReactInstanceManager.Builder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .addPackage(new MainReactPackage())
                .addPackage(new ReactVideoPackage())
                .addPackage(new LifecyclePackage())
                .addPackage(new AnalyticsPackages(this))
                .addPackage(new SharePackage())
                .addPackage(new MapPackages())
                .addPackage(new BeaconPackage(this))
                .addPackage(new GcmPackages(this))
                .addPackage(new FileSystemPackage())
                .addPackage(new SQLitePluginPackage(this))
                .addPackage(new BundlePackage(this))
                .addPackage(new RNSimpleAlertDialogPackage(this))
                .addPackage(new RNAudioPlayerPackage())
                .addPackage(new StatusBarPackage(this))
                .addPackage(new UUIDHelperPackage())
                .addPackage(new CalendarPackage(this))
                .addPackage(new BbContactsManagerPackage())
                .addPackage(new KeepAwakePackage(this))
                .addPackage(new GeofencePackage(this))
                .addPackage(bbPermissionsPackage)
                .setUseDeveloperSupport(isDebug)
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .setJSMainModuleName("index.android");

        ReactInstanceManager manager;
        if (bundleId != null) {
            // Skip checking the bundles and use the specified bundle ID instead.
            ValidatedBundles bundles = new ValidatedBundles(this);
            // For id "1.2.0" this is getBundleDirectory() followed by
            // "1.2.0/main.android.jsbundle"; the id is not checked here.
            String bundle = bundles.getBundleDirectory() + bundleId + "/" + BUNDLE_NAME;
            manager = builder.setJSBundleFile(bundle).build();
        } else {
            manager = setBundlePath(builder).build();
        }
        return manager;
    }

    /**
     * Checks in order: with no current id, or a current id not newer than the shipped one, it uses
     * the APK asset. A valid current bundle uses its own file. Otherwise it takes the first entry
     * of getValidBundles, using the asset if that entry equals the shipped id (case ignored) and
     * that bundle's file if not. Example: shipped "1.0.0" and current "1.1.0", which is valid,
     * give getBundleDirectory() + "1.1.0/main.android.jsbundle".
     */
    private ReactInstanceManager.Builder setBundlePath(ReactInstanceManager.Builder builder) {
        ValidatedBundles bundles = new ValidatedBundles(this);
        String currentBundleId = bundles.getCurrentBundleId();
        String shippedBundleId = bundles.getShippedBundleId();

        Log.d(TAG, "Current bundle is: " + currentBundleId);
        Log.d(TAG, "Shipped bundle is: " + shippedBundleId);

        if (currentBundleId == null || currentBundleId.isEmpty()) {
            // No tracked current bundle... load the default asset.
            return builder.setBundleAssetName(BUNDLE_NAME);
        }

        // Both ids are parsed as semantic versions, so both must have that form.
        Version currentBundleVer = Version.valueOf(currentBundleId);
        Version shippedBundleVer = Version.valueOf(shippedBundleId);

        // With current "1.0.0" and shipped "1.2.0", greaterThan is false, so the asset is used.
        if (shippedBundleId.equals(currentBundleId) || !currentBundleVer.greaterThan(shippedBundleVer)) {
            // The tracked current bundle version is not newer than the version
            // inside the APK... load the default asset.
            return builder.setBundleAssetName(BUNDLE_NAME);
        }

        // If we reach here, the current bundle version is newer than the
        // shipped version.
        // However, before we can use it, we need to check if it's still valid.
        String validBundlePath = bundles.getBundleDirectory();
        if (bundles.isValidBundle(currentBundleId)) {
            validBundlePath += currentBundleId + "/" + BUNDLE_NAME;
        } else {
            List<String> validBundles = bundles.getValidBundles();
            String firstValidBundle = validBundles.get(0);
            validBundlePath += firstValidBundle + "/" + BUNDLE_NAME;

            if (firstValidBundle.equalsIgnoreCase(shippedBundleId)) {
                // The most recent bundle still available on this device
                // is actually the shipped version.
                // Just load the default asset.
                return builder.setBundleAssetName(BUNDLE_NAME);
            } // else, load from file
        }

        Log.d(TAG, "Path to current bundle: " + validBundlePath);
        return builder.setJSBundleFile(validBundlePath);
    }

    /**
     * Rebuilds the root view and manager on the UI thread. The fields are assigned only after the
     * new view is shown, the old manager is destroyed with its JS context, then onResume hands the
     * new manager this activity.
     */
    @Override
    public void reloadBundle(final String bundleId) {
        // Must run on UI thread.
        // Invoker of this method must ensure that the Bundle ID provided is valid.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReactRootView newRoot = new ReactRootView(MainActivity.this);
                // Uses the given id, so the current/shipped/validity checks in setBundlePath are
                // skipped; this also replaces bbPermissionsPackage.
                ReactInstanceManager manager = createNewInstanceManager(bundleId);
                newRoot.startReactApplication(manager, "seldedex", null);
                setContentView(newRoot);
                mReactRootView = newRoot;
                mReactInstanceManager.onDestroy();
                mReactInstanceManager = manager;
                onResume();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // The menu key opens the React developer options whenever a manager exists, whatever the
        // debug flag.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            consumed = true;
        }
        else {
            consumed =super.onKeyUp(keyCode, event);
        }
        return consumed;
    }


    @Override
    public void onBackPressed() {
        // Back presses go to React first; if JS does not handle them, React calls
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        }
        else {
            super.onBackPressed();
        }
    }


    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the superclass directly, because onBackPressed would send the press back to React.
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onPause();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            // This activity serves as both the current activity and the back-button handler.
            mReactInstanceManager.onResume(this, this);
        }
    }

    /**
     * Turns push extras into JS device events. Sends nothing while no React context runs. With
     * a "message" extra, gcm_message_received is sent. Without one, only a true silent_push extra
     * sends silent_push with db_url, and any other intent sends nothing.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        if (mReactInstanceManager == null || mReactInstanceManager.getCurrentReactContext() == null) {
            return;
        }
        String messageTitle = intent.getStringExtra("message");
        // Without the extra, showPopUp defaults to false, so the event is marked as background.
        boolean showPopUp = intent.getBooleanExtra("showPopUp", false);
        boolean silentPush = intent.getBooleanExtra("silent_push", false);
        WritableMap params = Arguments.createMap();
        if(messageTitle!=null) {
            params.putString("message", messageTitle);
            params.putString("message_uuid", intent.getStringExtra("message_uuid"));

            if(showPopUp){
                // For example, message "Hi" with showPopUp true sends message, message_uuid and
                // background false.
                params.putBoolean("background", false);
                mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("gcm_message_received", params);

            }else{
                params.putBoolean("background", true);
                mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("gcm_message_received", params);
            }
        }else{
            if(silentPush)
            {
                // Passed to JS exactly as received in the intent.
                String db_url = intent.getStringExtra("db_url");
                params.putString("db_url", db_url);
                mReactInstanceManager.getCurrentReactContext()
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("silent_push", params);
            }
        }
    }

}
