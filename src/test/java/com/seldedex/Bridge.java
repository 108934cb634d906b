/*
 * Lets MainActivity run under Robolectric without React Native's native code. It builds or starts
 * the activity, reaches into the activity's ReactInstanceManager by reflection, and fakes the JS
 * side with dynamic proxies. recorder logs every call on an interface as a string for assertions,
 * map supplies a Java-only WritableMap, and await pumps the main looper while background work
 * finishes.
 */
package com.seldedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * Plays the parts that can't run here: the installed app's native library folder and the JS side
 * of React Native's bridge.
 */
public final class Bridge {

    /** MainActivity, not yet created, in the installed app; Robolectric has already created ApplicationData. */
    public static ActivityController<MainActivity> build() {
        // Set before the activity is built, so that the activity's creation already sees a native
        // library folder that exists on this machine.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** Starts MainActivity as Android does. */
    public static ActivityController<MainActivity> start() {
        // setup() drives the activity through create, start and resume, as a real launch does.
        return build().setup();
    }

    public static ReactInstanceManager manager(MainActivity activity) throws Exception {
        // Reads the private field by name, so renaming it in MainActivity breaks every test that
        // uses this.
        return ReflectionHelpers.getField(activity, "mReactInstanceManager");
    }

    /** The module that the given package of the current manager hands to JS. */
    public static <T extends NativeModule> T module(MainActivity activity, Class<?> packageClass) throws Exception {
        // Takes the first registered package of the given class. It creates a fresh module on a
        // new context, not the module the running manager holds; BbPermissionsPackage keeps the
        // module it creates last, so the module returned here is the one that receives forwarded
        // answers.
        for (ReactPackage p : ReflectionHelpers.<List<ReactPackage>>getField(manager(activity), "mPackages")) {
            if (packageClass.isInstance(p)) {
                return (T) p.createNativeModules(new ReactApplicationContext(activity)).get(0);
            }
        }
        throw new AssertionError(packageClass + " not registered");
    }

    /**
     * An interface whose calls are logged as name[args]; calls that return an interface get a
     * recorder of it, and getJSModule one of the module asked for.
     */
    public static <T> T recorder(Class<T> type, List<String> log) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Varargs arrive nested, so Callback.invoke(null, "/f") logs invoke[[null, /f]], while
            // Promise.resolve(true) logs resolve[true].
            log.add(method.getName() + Arrays.deepToString(args));
            // getJSModule's declared return type is the JavaScriptModule base type, so the
            // requested class is used instead; the caller's cast to that module type then
            // succeeds.
            Class<?> result = method.getName().equals("getJSModule") ? (Class<?>) args[0] : method.getReturnType();
            // Calls that return anything other than an interface get null, so only void methods or
            // methods returning objects may be called on a recorder.
            return result.isInterface() ? recorder(result, log) : null;
        }));
    }

    /** A pure-Java WritableMap, filled with key, value pairs. */
    public static WritableMap map(Object... keysAndValues) {
        // A TreeMap keeps the keys sorted, so toString gives a stable order such as
        // {background=false, message=Hi, message_uuid=u1}.
        Map<String, Object> values = new TreeMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return (WritableMap) Proxy.newProxyInstance(WritableMap.class.getClassLoader(), new Class<?>[]{WritableMap.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.startsWith("put")) {
                values.put((String) args[0], args[1]);
                return null;
            }
            // Reading a key that was never put throws instead of returning null.
            if (name.startsWith("get") && !values.containsKey(args[0])) {
                throw new IllegalArgumentException("no key " + args[0]);
            }
            // toString is dispatched through the proxy and reaches the last branch, which is how
            // the map's contents show up in a recorder's log.
            return name.startsWith("get") ? values.get(args[0]) : name.equals("hasKey") ? values.containsKey(args[0]) : values.toString();
        });
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, without failing; the caller's
        // own assertions then report the failure.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // idle runs the posted main-thread work, such as onPostExecute, while the sleep gives
            // the background thread time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            // Code that builds maps for JS gets the Java-only map instead of a native one.
            return map();
        }
    }

    /** CatalystInstance names NativeArray, whose class loads the native library. */
    @Implements(NativeArray.class)
    public static class ShadowNativeArray {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }
}
