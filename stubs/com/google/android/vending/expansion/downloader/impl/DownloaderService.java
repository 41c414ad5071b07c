// Stand-in for Play's APK expansion downloader library (com.google.android.vending.expansion.downloader.impl.DownloaderService):
// the base of the app's download service; what the app configures it with. Its work (licence check, download)
// is done for its clients by DownloaderServiceMarshaller's service end.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
