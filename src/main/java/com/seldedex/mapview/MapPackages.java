/*
 * Registers no modules and no view managers; it inherits BasePackage's empty lists.
 */
package com.seldedex.mapview;

import com.seldedex.BasePackage;

public class MapPackages extends BasePackage {
}
