/*
 * The reload step that BundlePackage hands on to BundleManagement.
 */
package com.seldedex.bundle;

/**
 * Switches the running app to the bundle with the given id.
 */
public interface BundleSwitcher {
    void reloadBundle(String bundleId);
}
