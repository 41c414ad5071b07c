/*
 * Displays remote images in ImageViews. It serves the shared memory cache first; otherwise it
 * loads on the executor and posts the bitmap through the handler. viewUrls records the latest url
 * requested for each view, and each stage checks it, so a view reused for another url never
 * receives an older image.
 */
package com.miterex.sdk.internal.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.miterex.sdk.utils.MiscUtils;

public class AsyncImageLoader extends ImageLoader {
    public AsyncImageLoader(Context context) {
        super(context);
    }

    private void queueLoad(String url, ImageView imageView) {
        executor.submit(new ImageLoadTask(new ImageRequest(url, imageView)));
    }

    public void display(String url, ImageView imageView) {
        if (MiscUtils.isNullOrEmpty(url))
            return;

        // The url is recorded before the cache check, so any task still running for this view's
        // previous url now counts itself as stale.
        viewUrls.put(imageView, url);
        Bitmap bm = memoryCache.get(url);
        if (bm != null) {
            imageView.setImageBitmap(bm);
        } else {
            queueLoad(url, imageView);
        }
    }

    // true when the view is no longer bound to the request's url
    boolean isStale(ImageRequest request) {
        String currentUrl = viewUrls.get(request.target);
        return currentUrl != null && currentUrl.equals(request.url) ? false : true;
    }

    private class ImageRequest {
        public String url;
        public ImageView target;

        public ImageRequest(String url, ImageView target) {
            super();
            this.url = url;
            this.target = target;
        }
    }

    class ImageLoadTask implements Runnable {
        ImageRequest request;

        ImageLoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                if (isStale(request))
                    return;
                Bitmap bmp = getBitmap(request.url);
                // The bitmap is cached even when the view has moved on, so a finished download is
                // reused by later displays of the same url.
                memoryCache.put(request.url, bmp);
                if (isStale(request))
                    return;

                // The view is changed only in ImageSetter on the handler's thread; this pool
                // thread only loads and decodes.
                handler.post(new ImageSetter(bmp, request));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    class ImageSetter implements Runnable {
        Bitmap image;
        ImageRequest request;

        public ImageSetter(Bitmap bitmap, ImageRequest req) {
            image = bitmap;
            request = req;
        }

        @Override
        public void run() {
            // Checked again because the view may have been rebound between posting and running.
            if (isStale(request))
                return;
            if (image != null)
                request.target.setImageBitmap(image);
        }
    }
}
