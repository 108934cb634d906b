/*
 * Registers nothing with React Native, whatever activity it is built with.
 */
package com.seldedex.analytics;

import android.app.Activity;

import com.seldedex.BasePackage;

public class AnalyticsPackages extends BasePackage {

    public AnalyticsPackages(Activity activity) {
    }
}
