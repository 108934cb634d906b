package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.react.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
        assertEquals(20, ReflectionHelpers.<List<?>>getField(manager, "mPackages").size());
        assertEquals("assets://main.android.jsbundle", ReflectionHelpers.getField(manager, "mJSBundleFile"));
        assertEquals(LifecycleState.RESUMED, ReflectionHelpers.getField(manager, "mLifecycleState"));

        controller.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, ReflectionHelpers.getField(manager, "mLifecycleState"));
        controller.resume();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void developerModeAsksForOverlayPermissionBeforeLoading() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        ReflectionHelpers.setField(activity, "isDebug", true);
        controller.setup();

        assertFalse(showsReactRootView(activity));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(activity.getString(R.string.overlay_permissions_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.close_overlay_permissions_button),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(1234, settings.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(showsReactRootView(activity));
    }
}
