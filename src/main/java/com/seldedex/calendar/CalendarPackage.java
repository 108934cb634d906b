/*
 * Registers nothing; the activity it is built with is not kept.
 */
package com.seldedex.calendar;

import android.app.Activity;

import com.seldedex.BasePackage;

public class CalendarPackage extends BasePackage {

    public CalendarPackage(Activity activity) {
    }
}
