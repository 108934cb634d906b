/*
 * Built with an activity, but registers no modules or views.
 */
package com.seldedex.statusbar;

import android.app.Activity;

import com.seldedex.BasePackage;

public class StatusBarPackage extends BasePackage {

    public StatusBarPackage(Activity activity) {
    }
}
