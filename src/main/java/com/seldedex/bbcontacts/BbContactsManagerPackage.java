/*
 * Registers no modules, JS modules or view managers with React Native.
 */
package com.seldedex.bbcontacts;

import com.seldedex.BasePackage;

public class BbContactsManagerPackage extends BasePackage {
}
