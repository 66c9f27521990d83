/*
 * Every helper works on process-wide state: the AppSettings static flags, the main looper,
 * Robolectric's record of dialogs, and Joda's clock. Tests therefore call settings before building
 * any activity. A test that fixes the clock must call resetClock afterwards, or later tests see
 * the frozen time.
 */
package com.qualera;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.qualera.gen.AppSettings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the settings asset loaded, waiting for replies, the latest dialog, the clock. */
public class TestSupport {

    public static void settings() {
        // Clearing the flag first means the assertion below can pass only if this call set it, not
        // an earlier test in the same process.
        AppSettings.initialized = false;
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());
        assertTrue("settings asset loaded", AppSettings.initialized);
    }

    /** Runs the main looper until cond holds (a server reply, a background load), for up to 10 s. */
    public static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            // Each pass runs the work posted to the main thread, so callbacks from background
            // threads can land, then sleeps briefly so those threads progress. The deadline is
            // checked only between calls to cond, so a slow cond can run past 10 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lays a view out on a 720 x 1280 screen, so a list makes its rows. */
    public static <T extends View> T layOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        return view;
    }

    public static Dialog latestDialog() {
        // Idling first lets a dialog whose show was posted to the main looper appear before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void clock(String isoDateTime) {
        // Joda's current time stays frozen at the parsed instant until resetClock is called. The
        // string must be one that DateTime can parse.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(isoDateTime).getMillis());
    }

    public static void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }
}
