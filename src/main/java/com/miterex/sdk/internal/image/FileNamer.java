/*
 * Maps an image url to a file in the app cache directory, creating the directory if it is missing.
 */
package com.miterex.sdk.internal.image;

import android.content.Context;

import java.io.File;

public class FileNamer {
    private File cacheDir;

    public FileNamer(Context context) {
        cacheDir = context.getCacheDir();

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File fileFor(String url) {
        // The file name is the url's hashCode in decimal, so "a" maps to file "97"; a negative
        // hash gives a name starting with a minus sign.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }
}
