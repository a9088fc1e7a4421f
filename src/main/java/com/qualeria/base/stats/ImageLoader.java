/*
 * Loads images through a lazily created singleton: one OkHttp client fetches, BitmapFactory
 * decodes, and an LRU memory cache keyed by URL and target size holds the results. display and
 * displayResized fetch on the shared pool and set the image on the main thread only if the view
 * still wants that URL.
 */
package com.qualeria.base.stats;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.qualeria.base.BaseApplication;

import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images over HTTP, decodes them and keeps them in a memory cache.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Capacity is in bytes because sizeOf returns each bitmap's byte count, so a 256 MB heap limit
     * gives a 32 MB cache.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    // the URL each view shows last, so that a late load does not overwrite a newer one
    private final Map<ImageView, String> requested = new WeakHashMap<>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Loads the image on the calling thread; null when it can't be loaded.
     */
    public Bitmap loadBitmap(String url) {
        return loadBitmap(url, 0, 0);
    }

    public void display(ImageView view, String url) {
        displayResized(view, url, 0, 0);
    }

    /**
     * Shows the image in the view, scaled to width x height when both are set.
     */
    public void displayResized(final ImageView view, final String url, final int width, final int height) {
        synchronized (requested) {
            // Recorded before the load starts, so a later call for the same view replaces the URL
            // and the earlier load's result is dropped when it arrives; weak keys let views be
            // garbage-collected.
            requested.put(view, url);
        }
        BaseApplication.getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, width, height);
                BaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (requested) {
                            // A failed load leaves the view's current image unchanged.
                            if (bitmap != null && TextUtils.equals(url, requested.get(view))) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    private Bitmap loadBitmap(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String key = url + '#' + width + 'x' + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        // try-with-resources closes the response; a non-2xx status leaves bitmap null.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (response.isSuccessful()) {
                byte[] bytes = response.body().bytes();
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            // Failures give null and are logged only while Logger's debug output is on.
            Logger.debug(ImageLoader.class.getSimpleName(), e.toString());
        }
        if (bitmap != null && width > 0 && height > 0) {
            // Scaling needs both sizes, and only the scaled copy is cached.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        if (bitmap != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }
}
