/*
 * Loads a single url into a Bitmap for a caller notified through ImageLoadCallback, with no view
 * involved. When a callback is set, a cached bitmap is delivered at once without a background
 * task. Otherwise getBitmap runs through AppUtils.executeAsyncTask, and onComplete reports success
 * or error to the callback.
 */
package com.miterex.sdk.internal.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.TaskCallback;

public class SimpleImageLoader extends ImageLoader {
    /**
     * The callback is read when each hook runs, not when load starts, so calling setCallback
     * between load and completion changes who is notified.
     */
    private ImageLoadCallback callback;

    public SimpleImageLoader(Context context) {
        super(context);
    }

    public interface ImageLoadCallback {
        void onPrepareLoadingImage();

        void onFinishLoadingImage(Bitmap image);

        void onErrorLoadingImage();
    }

    public void setCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    public void load(final String url) {
        Bitmap bitmap = memoryCache.get(url);
        // A cache hit with no callback falls to the else branch and is loaded again in the
        // background.
        if (bitmap != null && callback != null) {
            callback.onPrepareLoadingImage();
            callback.onFinishLoadingImage(bitmap);
        } else {
            // Only non-null results are cached, so a failed url is tried again on the next load.
            // Without a callback the image is only loaded into the cache.
            AppUtils.executeAsyncTask(new TaskCallback() {
                private Bitmap loadedImage;

                @Override
                public void runInBackground() {
                    loadedImage = getBitmap(url);
                    if (loadedImage != null) {
                        memoryCache.put(url, loadedImage);
                    }
                }

                @Override
                public void onComplete() {
                    if (callback == null) {
                        return;
                    }
                    // A null result from getBitmap, after a failed download or decode, is reported
                    // as an error.
                    if (loadedImage != null) {
                        callback.onFinishLoadingImage(loadedImage);
                    } else {
                        callback.onErrorLoadingImage();
                    }
                }

                @Override
                public void onPreExecute() {
                    if (callback != null) {
                        callback.onPrepareLoadingImage();
                    }
                }
            });
        }
    }
}
