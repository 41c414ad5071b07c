// Stand-in for Play's APK expansion downloader library (com.google.android.vending.expansion.downloader.IDownloaderService):
// the calls a client makes on the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    void onClientUpdated(Messenger clientMessenger);
}
