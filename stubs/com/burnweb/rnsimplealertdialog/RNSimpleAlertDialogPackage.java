/*
 * Stand-in for the simple alert dialog package, which no registry serves: a ReactPackage with its
 * constructor that adds no modules.
 */
package com.burnweb.rnsimplealertdialog;

import android.app.Activity;

import com.seldedex.BasePackage;

public class RNSimpleAlertDialogPackage extends BasePackage {

    public RNSimpleAlertDialogPackage(Activity activity) {
    }
}
