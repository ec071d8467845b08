package com.app.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

/**
 * 图片加载器 on the app's request queue: get (and its other names) hands the listener the
 * bitmap of a URL, scaled to fit maxWidth x maxHeight (0: as it is). A bitmap already in memory
 * comes at once; otherwise the listener first gets an empty container at once (to show a
 * default), then the loaded one. With cache the bitmap is kept in memory for the next call;
 * replies are also kept in the queue's disk cache.
 */
public class ImageLoader {

    /** ImageLoader.ImageListener */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** ImageLoader.ImageContainer: the bitmap (null until loaded) and the URL. */
    public static class ImageContainer {
        private final Bitmap bitmap;
        private final String url;

        ImageContainer(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return url;
        }
    }

    private final RequestQueue queue;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageLoader(RequestQueue queue) {
        this.queue = queue;
    }

    public ImageContainer get(final String url, final ImageListener listener, int maxWidth, int maxHeight, final boolean cache) {
        final String key = maxWidth + "x" + maxHeight + ":" + url;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, url);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer empty = new ImageContainer(null, url);
        listener.onResponse(empty, true);
        queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (cache) {
                    memoryCache.put(key, bitmap);
                }
                listener.onResponse(new ImageContainer(bitmap, url), false);
            }
        }, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }));
        return empty;
    }

    public ImageContainer display(String url, ImageListener listener, int maxWidth, int maxHeight, boolean cache) {
        return get(url, listener, maxWidth, maxHeight, cache);
    }

    public ImageContainer displayImage(String url, ImageListener listener, int maxWidth, int maxHeight, boolean cache) {
        return get(url, listener, maxWidth, maxHeight, cache);
    }

    public ImageContainer loadImage(String url, ImageListener listener, int maxWidth, int maxHeight, boolean cache) {
        return get(url, listener, maxWidth, maxHeight, cache);
    }

    public ImageContainer load(String url, ImageListener listener, int maxWidth, int maxHeight, boolean cache) {
        return get(url, listener, maxWidth, maxHeight, cache);
    }

    /** Drops the bitmaps kept in memory. */
    public void clearMemoryCache() {
        memoryCache.evictAll();
    }

    /** The disk cache of loaded replies (the queue's). */
    public Cache getDiskCache() {
        return queue.getCache();
    }
}
