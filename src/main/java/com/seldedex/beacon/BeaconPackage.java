/*
 * Registers nothing with React Native; its constructor stores nothing.
 */
package com.seldedex.beacon;

import android.app.Activity;

import com.seldedex.BasePackage;

public class BeaconPackage extends BasePackage {

    public BeaconPackage(Activity activity) {
    }
}
