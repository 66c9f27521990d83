/*
 * Holds app-wide content in static fields: one dictionary loaded in the background and shared by
 * all listeners, school catalogues cached per level, and a shortcut to the active lesson.
 * loadDictionary queues listeners while a load runs, so only the first call starts a thread. A
 * main-looper handler then delivers the dictionary to every queued listener. catalog reads a level
 * synchronously and caches the result, even when it falls back to an empty catalogue.
 */
package com.qualera.content;

import android.os.Handler;
import android.os.Looper;

import com.qualera.gen.Callbacks;
import com.qualera.institution.CourseCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The content the screens share: the dictionary, the school catalogues and the active quizzes.
 */
public class ContentStore {

    /**
     * volatile, so main-thread readers see the value written by the loader thread. It stays null
     * until the load finishes.
     */
    private static volatile Dictionary dictionary;
    /**
     * Only loadDictionary and its posted delivery touch this list, and both run on the main
     * thread.
     */
    private static final List<Callbacks.DataListener> waitingListeners = new ArrayList<>();
    private static final Map<CourseCatalog.Level, CourseCatalog> catalogs = new HashMap<>();

    public static Dictionary dictionary() {
        return dictionary;
    }

    public static boolean isDictionaryLoaded() {
        return dictionary != null;
    }

    /**
     * Call on the main thread. A loaded dictionary goes to the listener at once. Otherwise the
     * listener waits; the first waiting listener starts the one load, off the main thread, and
     * every waiting listener gets the dictionary on the main thread.
     */
    public static void loadDictionary(Callbacks.DataListener listener) {
        if (dictionary != null) {
            listener.onDictionaryLoaded(dictionary);
            return;
        }
        waitingListeners.add(listener);
        // A load is already running for an earlier listener, and this listener will be served with
        // the others.
        if (waitingListeners.size() > 1) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                dictionary = new Dictionary();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Copied and cleared before delivery, so a listener that calls
                        // loadDictionary again is served at once and the loop never sees the list
                        // change.
                        List<Callbacks.DataListener> listeners = new ArrayList<>(waitingListeners);
                        waitingListeners.clear();
                        for (Callbacks.DataListener waiting : listeners) {
                            waiting.onDictionaryLoaded(dictionary);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * All categories of the level, read on first use and kept. An unreadable level gives an
     * empty catalogue.
     */
    public static synchronized CourseCatalog catalog(CourseCatalog.Level level) {
        // synchronized guards the HashMap, so two threads asking for the same level load it only
        // once.
        CourseCatalog catalog = catalogs.get(level);
        if (catalog == null) {
            catalog = new CourseCatalog(level, null);
            try {
                catalog.load();
            } catch (Exception e) {
                // A fresh catalogue replaces the partly loaded one, so a level that fails is
                // cached empty and never read again.
                catalog = new CourseCatalog(level, null);
            }
            catalogs.put(level, catalog);
        }
        return catalog;
    }

    public static Lesson activeLesson() {
        return DataStore.getInstance().getActive();
    }
}
