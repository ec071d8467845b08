package com.app.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.a.a.m;
import com.a.a.s;
import com.android.volley.Cache;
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
public class j {

    /** ImageLoader.ImageListener */
    public interface d extends com.a.a.n.a {
        void onResponse(c response, boolean isImmediate);
    }

    /** ImageLoader.ImageContainer: a = the bitmap (null until loaded), b = the URL. */
    public static class c {
        private final Bitmap bitmap;
        private final String url;

        c(Bitmap bitmap, String url) {
            this.bitmap = bitmap;
            this.url = url;
        }

        public Bitmap a() {
            return bitmap;
        }

        public String b() {
            return url;
        }
    }

    private final m queue;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public j(m queue) {
        this.queue = queue;
    }

    public c get(final String url, final d listener, int maxWidth, int maxHeight, final boolean cache) {
        final String key = maxWidth + "x" + maxHeight + ":" + url;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            c container = new c(cached, url);
            listener.onResponse(container, true);
            return container;
        }
        c empty = new c(null, url);
        listener.onResponse(empty, true);
        queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (cache) {
                    memoryCache.put(key, bitmap);
                }
                listener.onResponse(new c(bitmap, url), false);
            }
        }, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(s.from(error));
            }
        }));
        return empty;
    }

    public c display(String url, d listener, int maxWidth, int maxHeight, boolean cache) {
        return get(url, listener, maxWidth, maxHeight, cache);
    }

    public c displayImage(String url, d listener, int maxWidth, int maxHeight, boolean cache) {
        return get(url, listener, maxWidth, maxHeight, cache);
    }

    public c loadImage(String url, d listener, int maxWidth, int maxHeight, boolean cache) {
        return get(url, listener, maxWidth, maxHeight, cache);
    }

    public c load(String url, d listener, int maxWidth, int maxHeight, boolean cache) {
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
