/*
 * Runs CourseCatalog.load on a new thread and posts the catalogue back to the listener through a
 * main-looper Handler. Each call starts its own thread and nothing is cached, unlike
 * ContentStore.catalog.
 */
package com.qualera.content;

import android.os.Handler;
import android.os.Looper;

import com.qualera.gen.Callbacks;
import com.qualera.institution.CourseCatalog;

/**
 * Loads a school catalogue off the main thread and hands it to the listener on the main thread.
 */
public class DataLoader {

    /**
     * A catalogue that fails to read reaches the listener with what was read, possibly nothing.
     */
    public static void load(final CourseCatalog catalog, final Callbacks.DataListener listener) {
        // Created on the calling thread but bound to the main looper, so load may be called from
        // any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    catalog.load();
                } catch (Exception e) {
                    // the listener gets what was read
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCatalogLoaded(catalog);
                    }
                });
            }
        }).start();
    }
}
