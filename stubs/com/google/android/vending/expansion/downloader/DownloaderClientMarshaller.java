// Stand-in for Play's APK expansion downloader library (com.google.android.vending.expansion.downloader.DownloaderClientMarshaller):
// tells whether the main expansion file of the installed version is already in place, starts the download
// service when it is not, and connects a client to that service (in this process, on the main looper).
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;

import java.io.File;

/**
 * Unlike the library, which consults its download database and can also return DOWNLOAD_REQUIRED,
 * this stub only checks that the main expansion file exists, else starts the service and returns
 * LVL_CHECK_REQUIRED; its client stub binds to no service, hands one over on connect, and relays
 * only state changes, never progress.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return start(context, notificationClient, serviceClass);
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        return start(context, notificationClient, serviceClass);
    }

    private static int start(Context context, Parcelable notificationClient, Class<?> serviceClass)
            throws NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = Helpers.getExpansionAPKFileName(context, true, versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        // nothing is known about the files to download: the service asks the licence server first
        context.startService(new Intent(context, serviceClass).putExtra("EPI", notificationClient));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
        return new IStub() {
            private final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (connected && msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            };
            private final Messenger messenger = new Messenger(handler);
            private boolean connected;

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                connected = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            client.onServiceConnected(DownloaderServiceMarshaller.createService());
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context c) {
                connected = false;
            }
        };
    }
}
