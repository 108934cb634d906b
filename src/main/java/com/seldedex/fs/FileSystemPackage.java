/*
 * Adds no modules or views and relies wholly on BasePackage's empty defaults.
 */
package com.seldedex.fs;

import com.seldedex.BasePackage;

public class FileSystemPackage extends BasePackage {
}
