/*
 * Drives GeofenceModule through the calls that JavaScript makes and checks how each promise
 * settles, then checks that a fired geofence transition becomes one HTTP PUT per region. The
 * module runs against the stub Play services classes, where GoogleApiClient connects only once the
 * main looper runs and GeofencingApi refuses without ACCESS_FINE_LOCATION, so the first test
 * passes both gates in order.
 */
package com.seldedex.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.seldedex.Bridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceModuleTest {

    private final List<String> log = new ArrayList<>();
    /**
     * The expected strings read as method[argument], one per settle, in call order.
     */
    private final Promise promise = Bridge.recorder(Promise.class, log);

    @Test
    public void jsRegistersRegionsOnceConnectedAndPermitted() throws Exception {
        GeofenceModule module = Bridge.module(Bridge.start().get(), GeofencePackage.class);
        module.init("http://regions/", promise);
        // The main looper has not run yet, so the client is not connected; this call and the
        // cleanup below are expected to reject with false.
        module.startMonitoringForRegions(promise);
        module.cleanup(promise);
        // Runs the work posted to the main looper, where the stub GoogleApiClient marks itself
        // connected and calls onConnected.
        shadowOf(Looper.getMainLooper()).idle();
        module.setLocation(Bridge.map("latitude", "52.37", "longitude", "4.89", "radius", 100.0, "uuid", "r1"), promise);
        // Without latitude the expected rejection carries IllegalArgumentException: no key
        // latitude, while r1 above resolved true.
        module.setLocation(Bridge.map("longitude", "4.89", "radius", 100.0, "uuid", "r2"), promise);
        // Connected now but lacking the permission that the stub GeofencingApi demands, so false
        // is expected again; after the grant the same call resolves.
        module.startMonitoringForRegions(promise);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        module.startMonitoringForRegions(promise);
        module.cleanup(promise);
        assertEquals(Arrays.asList("resolve[true]", "reject[false]", "reject[false]", "resolve[true]",
                "reject[java.lang.IllegalArgumentException: no key latitude]", "reject[false]", "resolve[true]",
                "resolve[true]"), log);
    }

    @Test
    public void transitionIsPutToEachRegionUrl() throws Exception {
        // Synchronized because the server's handler thread adds while the test thread checks the
        // size and reads.
        List<String> puts = Collections.synchronizedList(new ArrayList<String>());
        // Port 0 lets the system pick a free port, read back through getAddress() for the init
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            puts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(exchange.getRequestBody().readAllBytes()));
            // A length of -1 answers 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Bridge.<GeofenceModule>module(Bridge.start().get(), GeofencePackage.class)
                .init("http://127.0.0.1:" + server.getAddress().getPort() + "/regions/", promise);

        // The location service fires the module's PendingIntent, filled in with the event.
        Context app = RuntimeEnvironment.getApplication();
        // The extras given to send() fill in the intent, so GeofencingEvent reads an enter
        // transition for r1 and r2.
        PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceTransitionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT)
                .send(app, 0, new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(Arrays.asList("r1", "r2"))));
        // The list fills from the server's thread, hence waiting on its size before stopping the
        // server.
        Bridge.await(() -> puts.size() == 2);
        server.stop(0);
        assertEquals(Arrays.asList("PUT /regions/r1 application/json {\"transition\":\"enter\"}",
                "PUT /regions/r2 application/json {\"transition\":\"enter\"}"), puts);
    }
}
