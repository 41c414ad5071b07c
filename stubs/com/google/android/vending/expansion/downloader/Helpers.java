// Stand-in for Play's APK expansion downloader library (com.google.android.vending.expansion.downloader.Helpers):
// names an expansion file as Play does: main|patch.VERSION.PACKAGE.obb in <external storage>/Android/obb/PACKAGE/.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
    }
}
