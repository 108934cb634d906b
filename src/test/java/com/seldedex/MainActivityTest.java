/*
 * Drives MainActivity through Robolectric and checks what it shows and registers. The tests cover
 * a normal start with the shipped bundle, the overlay-permission dialog in developer mode, push
 * intents turned into JS events, and permission answers resolving JS promises. The last two fake
 * the JS side with Bridge's recording proxies and read private React Native fields by reflection.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.seldedex.bbpermissions.BbPermissionsModule;
import com.seldedex.bbpermissions.BbPermissionsPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * True only when the content frame holds exactly one child and that child is a ReactRootView.
     */
    private static boolean showsReactRootView(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        return content.getChildCount() == 1 && content.getChildAt(0) instanceof ReactRootView;
    }

    @Test
    public void startsReactAppWithShippedBundleAndBackFinishes() throws Exception {
        ActivityController<MainActivity> controller = Bridge.start();
        MainActivity activity = controller.get();
        assertTrue(showsReactRootView(activity));
        ReactInstanceManager manager = Bridge.manager(activity);
        // Counts every package MainActivity registers, so adding or removing one must change this
        // number.
        assertEquals(20, ReflectionHelpers.<List<?>>getField(manager, "mPackages").size());
        // With no stored bundle state, the manager loads the bundle from the app's assets.
        assertEquals("assets://main.android.jsbundle", ReflectionHelpers.getField(manager, "mJSBundleFile"));
        assertEquals(LifecycleState.RESUMED, ReflectionHelpers.getField(manager, "mLifecycleState"));

        controller.pause();
        // Pausing the activity moves the manager back to BEFORE_RESUME.
        assertEquals(LifecycleState.BEFORE_RESUME, ReflectionHelpers.getField(manager, "mLifecycleState"));
        controller.resume();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void developerModeAsksForOverlayPermissionBeforeLoading() throws Exception {
        ActivityController<MainActivity> controller = Bridge.build();
        MainActivity activity = controller.get();
        // Set between build and setup, so onCreate already sees developer mode; this is why
        // build() is used rather than start().
        ReflectionHelpers.setField(activity, "isDebug", true);
        controller.setup();

        // Nothing is loaded while the dialog waits for an answer.
        assertFalse(showsReactRootView(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog cannot be cancelled, so the user has to pick one of its buttons.
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(activity.getString(R.string.overlay_permissions_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.close_overlay_permissions_button),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work, which starts the settings screen.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The result is delivered back below with this request code.
        assertEquals(1234, settings.requestCode);
        // The permission is granted before the result arrives, so the root view appearing
        // afterwards shows that loading follows the answer.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(showsReactRootView(activity));
    }

    @Test
    @Config(shadows = {Bridge.ShadowArguments.class, Bridge.ShadowNativeArray.class}, instrumentedPackages = "com.facebook.react.bridge")
    public void pushIntentsReachJs() throws Exception {
        ActivityController<MainActivity> controller = Bridge.start();
        // Before the JS context has loaded, a push is dropped.
        controller.newIntent(new Intent().putExtra("message", "Hi"));
        List<String> log = new ArrayList<>();
        ReactContext context = new ReactContext(controller.get());
        context.initializeWithInstance(Bridge.recorder(CatalystInstance.class, log));
        // With this context as the manager's current one, events the activity emits land in the
        // log.
        ReflectionHelpers.setField(Bridge.manager(controller.get()), "mCurrentReactContext", context);

        // With showPopUp set, background is false; without it, as in the next intent, background
        // is true.
        controller.newIntent(new Intent().putExtra("message", "Hi").putExtra("message_uuid", "u1").putExtra("showPopUp", true));
        controller.newIntent(new Intent().putExtra("message", "Hi").putExtra("message_uuid", "u2"));
        controller.newIntent(new Intent().putExtra("silent_push", true).putExtra("db_url", "http://db"));
        // db_url without silent_push produces no event, as the expected list shows.
        controller.newIntent(new Intent().putExtra("db_url", "http://db"));
        // Keeps only the emit calls, because the recorder also logs calls such as getJSModule.
        log.removeIf(call -> !call.startsWith("emit"));
        assertEquals(Arrays.asList("emit[gcm_message_received, {background=false, message=Hi, message_uuid=u1}]",
                "emit[gcm_message_received, {background=true, message=Hi, message_uuid=u2}]",
                "emit[silent_push, {db_url=http://db}]"), log);
    }

    @Test
    public void permissionAnswersReachJs() throws Exception {
        MainActivity activity = Bridge.start().get();
        // Taking the module through Bridge.module makes it the module BbPermissionsPackage keeps,
        // so answers the activity receives reach it.
        BbPermissionsModule module = Bridge.module(activity, BbPermissionsPackage.class);
        List<String> log = new ArrayList<>();
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            module.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Bridge.recorder(Promise.class, log));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
            // Hands the answer to the activity with the code the shadow recorded, as Android
            // would.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        }
        // Each request resolves exactly once with a boolean: granted gives true, denied gives
        // false.
        assertEquals(Arrays.asList("resolve[true]", "resolve[false]"), log);
    }
}
