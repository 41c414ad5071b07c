// Stand-in for Play's APK expansion downloader library (com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller):
// the service's end of the connection. The service's licence check always refuses, so it tells every client
// that registers with it STATE_FAILED_UNLICENSED.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    /** The running download service, as its clients reach it. */
    static Messenger createService() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REQUEST_CLIENT_UPDATE) {
                    send(msg.replyTo, Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
                            IDownloaderClient.STATE_FAILED_UNLICENSED, 0));
                }
            }
        });
    }

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                m.replyTo = clientMessenger;
                send(service, m);
            }
        };
    }

    static void send(Messenger to, Message m) {
        try {
            to.send(m);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
