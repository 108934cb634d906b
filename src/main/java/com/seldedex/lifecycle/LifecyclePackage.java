/*
 * Contributes no native modules, JS modules or view managers.
 */
package com.seldedex.lifecycle;

import com.seldedex.BasePackage;

public class LifecyclePackage extends BasePackage {
}
