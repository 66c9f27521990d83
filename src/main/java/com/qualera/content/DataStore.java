/*
 * Lazily creates one DataStore and answers which lesson is active, preferring
 * ViewState.currentLesson.
 */
package com.qualera.content;

import com.gallatec.qualera.AppController;
import com.qualera.gen.AppSettings;
import com.qualera.gen.ViewState;

/**
 * Gives the lesson that sessions and quizzes are drawn from.
 */
public class DataStore {

    private static DataStore instance;

    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore();
        }
        return instance;
    }

    /**
     * The lesson last chosen in the exam list, else the first directory of the settings' data list.
     */
    public Lesson getActive() {
        if (ViewState.currentLesson != null) {
            return ViewState.currentLesson;
        }
        // Builds and parses a new Lesson on every call while nothing is chosen. The result is not
        // kept.
        return new Lesson(AppController.getInstance(), AppSettings.lessonDirectories[0]);
    }
}
