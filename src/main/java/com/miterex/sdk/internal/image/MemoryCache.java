/*
 * Keeps decoded bitmaps in memory by url within a byte budget, evicting the least recently used
 * entries. The map is access-ordered, so get moves an entry to the end, and iteration starts at
 * the entry untouched longest. put adds the new bitmap's size, and trimToSize drops entries from
 * the front until the total fits.
 */
package com.miterex.sdk.internal.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    private Map<String, Bitmap> entries = Collections
            .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long currentSize = 0;
    private long maxSize = 1024 * 20;

    private static MemoryCache instance;

    public MemoryCache() {
        // The budget is a quarter of the heap limit; for example, a 256 MiB maximum gives 64 MiB.
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    public static MemoryCache getInstance() {
        synchronized (MemoryCache.class) {
            if (instance == null)
                instance = new MemoryCache();
        }
        return instance;
    }

    /**
     * Evicts from the least recently used end until the total is at most maxSize. An entry larger
     * than maxSize on its own is evicted too, even the one just put.
     */
    private void trimToSize() {
        if (currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = entries.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();
                if (currentSize <= maxSize)
                    return;
            }
        }
    }

    long sizeOf(final Bitmap bmp) {
        // Bytes per row times rows; for example, a 100x100 ARGB_8888 bitmap has 400-byte rows and
        // counts as 40,000 bytes.
        return bmp == null ? 0 : bmp.getRowBytes() * bmp.getHeight();
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Replacing a key first subtracts the old bitmap's size so the total stays accurate. Null
     * bitmaps are accepted and count as 0. put, get and clear hold this cache's lock, so loads on
     * several threads keep the total and the eviction walk consistent.
     */
    public synchronized void put(String id, final Bitmap bitmap) {
        try {
            if (entries.containsKey(id)) {
                currentSize -= sizeOf(entries.get(id));
            }
            entries.put(id, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The byte total is reset along with the map, so later puts count from zero.
     */
    public synchronized void clear() {
        try {
            entries.clear();
            currentSize = 0;
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public synchronized Bitmap get(String id) {
        Bitmap bm = null;
        try {
            // containsKey does not count as an access; the get below does and moves the entry to
            // most recent.
            if (!entries.containsKey(id))
                return null;
            bm = entries.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return bm;
    }
}
