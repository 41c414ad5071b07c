/*
 * Base class for the image loaders. getBitmap turns a url into a Bitmap by first decoding a file
 * in the cache directory; if nothing decodes, it downloads the url into that file and decodes it.
 * Decoding reads the image bounds first, then decodes with a power-of-two subsample aimed at
 * 400x200, and optionally rounds the corners. Subclasses share a fixed pool of five threads, the
 * handler, the process-wide MemoryCache and the weakly keyed view-to-url map.
 */
package com.miterex.sdk.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.miterex.sdk.utils.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageLoader {

    protected ExecutorService executor;
    /**
     * Static, so one Handler serves every loader; it is bound to the Looper of the thread that
     * first loads this class.
     */
    protected static Handler handler = new Handler();
    protected FileNamer fileNamer;
    protected MemoryCache memoryCache;
    /**
     * Weak keys let views be garbage collected without an explicit removal; the synchronized
     * wrapper allows access from the pool threads and the handler's thread.
     */
    protected Map<ImageView, String> viewUrls = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    protected int roundCorner = 0;

    public ImageLoader(Context context) {
        this.fileNamer = new FileNamer(context);
        executor = Executors.newFixedThreadPool(5);
        memoryCache = MemoryCache.getInstance();
    }

    /**
     * Example: a 1600x800 image with request 400x200 gives halves 800 and 400. Size 1 passes
     * (400>=200 and 800>=400) and becomes 2; 2 passes (200>=200 and 400>=400) and becomes 4; 4
     * fails (100<200), so the result is 4 and the decode is 400x200.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Doubles only while both halved sides still reach the request, so neither decoded
            // side falls below the requested size.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    protected Bitmap decodeFile(File file) {
        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // This bounds-only pass fills outWidth and outHeight without allocating pixels; the
            // file is then reopened for the real decode.
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream boundsInput = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsInput, null, boundsOptions);
            } finally {
                boundsInput.close();
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;

            // Calculate inSampleSize
            decodeOptions.inSampleSize = calculateInSampleSize(boundsOptions, 400, 200);

            FileInputStream decodeInput = new FileInputStream(file);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(decodeInput, null, decodeOptions);
            } finally {
                decodeInput.close();
            }
            if (roundCorner > 0) {
                bitmap = MiscUtils.toRoundedCorners(bitmap, roundCorner);
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            // not on disk yet
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setRoundCorner(int roundCorner) {
        this.roundCorner = roundCorner;
    }

    public Bitmap getBitmap(String url) {
        if (MiscUtils.isNullOrEmpty(url)) {
            return null;
        }

        Bitmap image = null;
        // The disk file doubles as a cache: a previous download for this url is decoded without
        // network access.
        File f = fileNamer.fileFor(url);
        image = decodeFile(f);

        if (image != null) {
            return image;
        } else {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl
                        .openConnection();
                // Allows up to 30 s to connect and 30 s for each read.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                InputStream is = conn.getInputStream();
                OutputStream os = new FileOutputStream(f);
                MiscUtils.copyStream(is, os);
                os.close();
                conn.disconnect();
                // Decodes from the saved file rather than the network stream, because decodeFile
                // reads the data twice.
                image = decodeFile(f);
                return image;
            } catch (Throwable ex) {
                ex.printStackTrace();
                // On out-of-memory, every cached bitmap is freed before returning null; any other
                // failure just returns null.
                if (ex instanceof OutOfMemoryError)
                    memoryCache.clear();
                return null;
            }
        }
    }
}
