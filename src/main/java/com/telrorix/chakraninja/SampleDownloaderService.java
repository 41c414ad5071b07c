package com.telrorix.chakraninja;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The service that downloads the game's expansion files. The app ships no licence key, so the
 * licence check refuses and the download fails as unlicensed.
 */
public class SampleDownloaderService extends DownloaderService {
    private static final String BASE64_PUBLIC_KEY = "";
    private static final byte[] SALT = new byte[]{3, 17, -42, 8, 95, -3, 61, -120, 27, 14, -77, 5, 100, -9, 33, 72, -56, 2, 19, -88};

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return SampleAlarmReceiver.class.getName();
    }
}
