/*
 * Checks how MainActivity picks its bundle from stored state, and drives BundleManagement as JS
 * would. chosen() resets the preferences and starts a fresh activity for each case. The second
 * test serves a download from a local HttpServer, then reloads the downloaded bundle, validates
 * it, invalidates it and reads the module's getters, checking the shared ValidatedBundles state
 * after each step.
 */
package com.seldedex.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.seldedex.Bridge;
import com.seldedex.BuildConfig;
import com.seldedex.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BundleManagementTest {

    private static final String ASSET = "assets://main.android.jsbundle";

    private static String bundleOf(MainActivity activity) throws Exception {
        return ReflectionHelpers.getField(Bridge.manager(activity), "mJSBundleFile");
    }

    /** The bundle that MainActivity starts with, after the given current id and valid ids. */
    private static String chosen(String current, String... valid) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the reset is complete before the new state is added.
        app.getSharedPreferences("ValidatedBundles", Context.MODE_PRIVATE).edit().clear().commit();
        ValidatedBundles bundles = new ValidatedBundles(app);
        bundles.setCurrentBundle(current);
        for (String id : valid) {
            bundles.addToValidBundles(id);
        }
        return bundleOf(Bridge.start().get());
    }

    @Test
    public void startUsesShippedBundleUnlessANewerOneIsValid() throws Exception {
        // The file expected when bundle 1.2.0 wins.
        String newest = new ValidatedBundles(RuntimeEnvironment.getApplication()).getBundleDirectory() + "1.2.0/main.android.jsbundle";
        assertEquals(ASSET, chosen(BuildConfig.SHIPPED_BUNDLE_ID));
        // 0.9.0 is valid but older than the shipped 1.0.0, so the asset is used.
        assertEquals(ASSET, chosen("0.9.0", "0.9.0"));
        assertEquals(newest, chosen("1.2.0", "1.2.0"));
        // The current id 1.3.0 is not valid; the newest valid id, 1.2.0, is chosen anyway.
        assertEquals(newest, chosen("1.3.0", "0.9.0", "1.2.0", "1.1.0"));
        // Only 0.9.0 is valid, which is older than the shipped bundle, so the asset is used.
        assertEquals(ASSET, chosen("1.3.0", "0.9.0"));
    }

    @Test
    public void jsInstallsReloadsValidatesAndReadsBundles() throws Exception {
        // Port 0 lets the system pick a free port. Only /1.2.0.js is served; HttpServer answers
        // 404 for any other path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1.2.0.js", exchange -> {
            // The declared length 2 matches the two bytes written.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("js".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        MainActivity activity = Bridge.start().get();
        BundleManagement module = Bridge.module(activity, BundlePackage.class);
        ValidatedBundles bundles = new ValidatedBundles(activity);
        List<String> log = new ArrayList<>();
        module.installBundle(url + "1.2.0.js", "1.2.0", Bridge.recorder(Callback.class, log));
        module.installBundle(url + "1.3.0.js", "1.3.0", Bridge.recorder(Callback.class, log));
        // Both downloads run in the background, so the test waits until both callbacks are logged.
        Bridge.await(() -> log.size() == 2);
        server.stop(0);

        String file = bundles.getBundleDirectoryWithVersion("1.2.0") + "/main.android.jsbundle";
        assertEquals("invoke[[null, " + file + "]]", log.get(0));
        assertTrue(new File(file).exists());
        // The failure message from DownloadTask carries the 404 status.
        assertTrue(log.get(1), log.get(1).contains("404"));
        // The status check fails before any folders are made, so the 1.3.0 folder never exists.
        assertFalse(new File(bundles.getBundleDirectoryWithVersion("1.3.0")).exists());

        FrameLayout content = activity.findViewById(android.R.id.content);
        ReactRootView before = (ReactRootView) content.getChildAt(0);
        ReactInstanceManager old = Bridge.manager(activity);
        module.reloadBundle("1.2.0", "home");
        // The old manager no longer holds the activity once it is destroyed.
        assertNull("old manager destroyed", ReflectionHelpers.getField(old, "mCurrentActivity"));
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
        assertNotSame(before, content.getChildAt(0));
        assertEquals(file, bundleOf(activity));
        assertEquals("1.2.0", bundles.getCurrentBundleId());

        // Validation acts on the current id, 1.2.0, set by the reload above.
        module.validateBundle();
        assertTrue(bundles.isValidBundle("1.2.0"));
        module.invalidateBundle();
        assertFalse(bundles.isValidBundle("1.2.0"));

        log.clear();
        module.currentBundleWithCallback(Bridge.recorder(Callback.class, log));
        module.shellVersionWithCallback(Bridge.recorder(Callback.class, log));
        module.buildUUIDWithCallback(Bridge.recorder(Callback.class, log));
        // Every getter calls back error-first, with null followed by the value.
        assertEquals(Arrays.asList("invoke[[null, 1.2.0]]", "invoke[[null, " + BuildConfig.SHELL_VERSION + "]]",
                "invoke[[null, " + BuildConfig.BUILD_UUID + "]]"), log);
        Map<String, Object> constants = module.getConstants();
        assertEquals("1.2.0", constants.get("currentBundle"));
        assertEquals(BuildConfig.VERSION_NAME, constants.get("appVersion"));
    }
}
