/*
 * Holds process-wide mutable state shared by screens and callbacks: the active session, lesson and
 * counter, a few views, the access-level settings, and cached question lists keyed by an integer.
 * Everything is static, so values persist until overwritten. Callers must assign fab, practiceMode
 * and maxAllowed before using the helpers that read them.
 */
package com.qualera.gen;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.qualera.content.Counter;
import com.qualera.content.Lesson;
import com.qualera.content.Session;
import com.qualera.content.Question;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewState {

    private static Map<Integer, List<Question>> answerCache = new HashMap<>();
    public static Session currentSession;
    public static Counter counter;
    // current views for convenience in callbacks
    public static View nextView;
    public static View timerView;
    public static View fab;
    public static Lesson currentLesson = null;
    public static boolean practiceMode;
    public static int maxAllowed;

    public static void clearAnswerCache() {
        // Swaps in a new map rather than clearing the old one, so a list fetched earlier stays
        // intact for whoever holds it.
        answerCache = new HashMap<>();
    }

    public static void setFabIcon(Context context, int drawable) {
        // The cast throws ClassCastException unless fab was set to a FloatingActionButton.
        FloatingActionButton fab = (FloatingActionButton) ViewState.fab;
        fab.setImageDrawable(ContextCompat.getDrawable(context, drawable));
    }

    public static void disableIfLocked(View v, int level) {
        // Only ever disables. A view locked earlier is not re-enabled here, and practice mode
        // skips the level check entirely.
        if (!practiceMode && level > maxAllowed) v.setEnabled(false);
    }

    public static void cacheAnswers(Integer key, List<Question> questions) {
        answerCache.put(key, questions);
    }

    public static boolean hasCachedAnswers(Integer key) {
        return answerCache.containsKey(key);
    }

    public static int getMaxHints() {
        return 5;
    }

    public static List<Question> getCachedAnswers(Integer key) {
        // Returns null for a key never cached; hasCachedAnswers tells that apart from a key cached
        // with a null list.
        return answerCache.get(key);
    }

    public static int getMinLevel() {
        return 3;
    }

}
