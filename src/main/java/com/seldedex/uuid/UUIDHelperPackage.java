/*
 * Registers nothing: all three factories give BasePackage's empty lists.
 */
package com.seldedex.uuid;

import com.seldedex.BasePackage;

public class UUIDHelperPackage extends BasePackage {
}
