/*
 * Adds nothing to React Native; every factory returns an empty list.
 */
package com.seldedex.share;

import com.seldedex.BasePackage;

public class SharePackage extends BasePackage {
}
