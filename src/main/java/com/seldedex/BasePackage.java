/*
 * Gives every React Native package here a default that registers nothing: each of the three
 * factory methods returns an empty list. A subclass overrides only the factory for what it adds.
 * BbPermissionsPackage, BundlePackage and GeofencePackage override createNativeModules with one
 * module each, and the other subclasses inherit all three empty lists.
 */
package com.seldedex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * A ReactPackage that adds no native modules, JS modules or view managers. The app's packages
 * extend it and override what they add.
 */
public class BasePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
