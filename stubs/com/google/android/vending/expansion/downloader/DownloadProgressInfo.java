// Stand-in for Play's APK expansion downloader library (com.google.android.vending.expansion.downloader.DownloadProgressInfo):
// a download's progress in bytes.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
