/*
 * Stores, in the private ValidatedBundles preferences file, which bundle is current and which ids
 * are marked valid, and maps ids to folders under the app's files directory. The mutators read a
 * copy of the stored set, change it and write it back with apply(), so a change is visible in
 * memory at once and reaches disk later. getValidBundles merges the stored ids with the shipped id
 * and ranks them by semantic version, newest first.
 */
package com.seldedex.bundle;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.zafarkhaja.semver.Version;
import com.seldedex.BuildConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the current bundle id and the ids of the downloaded bundles that are valid, across starts.
 */
public class ValidatedBundles {

    private static final String PREFERENCES = "ValidatedBundles";
    private static final String CURRENT_BUNDLE = "currentBundle";
    private static final String VALID_BUNDLES = "validBundles";

    private Context mContext;
    private SharedPreferences mPreferences;

    public ValidatedBundles(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The folder of downloaded bundles, ending with a separator.
     */
    public String getBundleDirectory() {
        return mContext.getFilesDir().getAbsolutePath() + "/bundles/";
    }

    public String getBundleDirectoryWithVersion(String bundleId) {
        // Adds no separator after the id, so callers append the file name themselves: id 1.2.0
        // yields the files folder plus /bundles/1.2.0.
        return getBundleDirectory() + bundleId;
    }

    public String getCurrentBundleId() {
        // Returns null until setCurrentBundle has been called.
        return mPreferences.getString(CURRENT_BUNDLE, null);
    }

    public void setCurrentBundle(String bundleId) {
        mPreferences.edit().putString(CURRENT_BUNDLE, bundleId).apply();
    }

    public String getShippedBundleId() {
        return BuildConfig.SHIPPED_BUNDLE_ID;
    }

    public boolean isValidBundle(String bundleId) {
        return validIds().contains(bundleId);
    }

    public void addToValidBundles(String bundleId) {
        Set<String> valid = validIds();
        // Adding an id that is already present leaves the set unchanged; removing an absent id is
        // likewise harmless.
        valid.add(bundleId);
        mPreferences.edit().putStringSet(VALID_BUNDLES, valid).apply();
    }

    public void removeFromValidBundles(String bundleId) {
        Set<String> valid = validIds();
        valid.remove(bundleId);
        mPreferences.edit().putStringSet(VALID_BUNDLES, valid).apply();
    }

    /**
     * The valid ids and the shipped id, newest version first.
     */
    public List<String> getValidBundles() {
        Set<String> ids = validIds();
        // Always includes the shipped id; the set collapses it if it was also stored as valid.
        ids.add(getShippedBundleId());
        List<String> bundles = new ArrayList<>(ids);
        Collections.sort(bundles, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Comparing b to a reverses the natural order. An id that is not a semantic
                // version makes Version.valueOf throw. Example: stored {0.9.0, 1.1.0} with shipped
                // 1.0.0 gives [1.1.0, 1.0.0, 0.9.0].
                return Version.valueOf(b).compareTo(Version.valueOf(a));
            }
        });
        return bundles;
    }

    /**
     * A copy of the stored valid ids: the set that SharedPreferences returns must not be changed.
     */
    private Set<String> validIds() {
        return new HashSet<>(mPreferences.getStringSet(VALID_BUNDLES, Collections.<String>emptySet()));
    }

    public String getShellVersion() {
        return BuildConfig.SHELL_VERSION;
    }

    public String getBuildUUID() {
        return BuildConfig.BUILD_UUID;
    }

    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
