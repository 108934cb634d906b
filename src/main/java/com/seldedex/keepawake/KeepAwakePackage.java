/*
 * Registers nothing with React Native for the activity it receives.
 */
package com.seldedex.keepawake;

import android.app.Activity;

import com.seldedex.BasePackage;

public class KeepAwakePackage extends BasePackage {

    public KeepAwakePackage(Activity activity) {
    }
}
