/*
 * Registers one BundleManagement module, built with the BundleSwitcher given at construction,
 * through which JS asks the native side to change bundles.
 */
package com.seldedex.bundle;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.seldedex.BasePackage;

import java.util.Collections;
import java.util.List;

public class BundlePackage extends BasePackage {

    private BundleSwitcher mSwitcher;

    public BundlePackage(BundleSwitcher switcher) {
        mSwitcher = switcher;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a new module on each call; every module built shares the same switcher.
        return Collections.<NativeModule>singletonList(new BundleManagement(reactContext, mSwitcher));
    }
}
