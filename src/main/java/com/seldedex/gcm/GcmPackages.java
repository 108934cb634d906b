/*
 * Built with an activity, yet every factory returns an empty list.
 */
package com.seldedex.gcm;

import android.app.Activity;

import com.seldedex.BasePackage;

public class GcmPackages extends BasePackage {

    public GcmPackages(Activity activity) {
    }
}
