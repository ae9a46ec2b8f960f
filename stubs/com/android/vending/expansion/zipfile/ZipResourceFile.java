/*
 * Stand-in for ZipResourceFile of Google's APK expansion zip library, which no registry serves:
 * a small replacement on java.util.zip that opens a zip (the obb) by path and hands out its entries.
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    /** The entry's stream; null when the zip has no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        return entry == null ? null : zipFile.getInputStream(entry);
    }
}
