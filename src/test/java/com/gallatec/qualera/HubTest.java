/*
 * Checks that each hub button starts its matching screen and that the feedback button shows a
 * dialog instead. It loads the settings asset, builds the hub through its lifecycle, then clicks
 * the buttons in turn.
 */
package com.gallatec.qualera;

import android.app.Activity;
import android.content.Intent;

import com.gallatec.benten.wassce.R;
import com.qualera.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Test
    public void eachButtonOpensItsScreen() {
        TestSupport.settings();
        Activity hub = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The two arrays are paired by index, so the button at position i must open the screen at
        // position i. A new button needs its screen added at the same position.
        int[] buttons = {R.id.btn_select_exam, R.id.btn_result_history, R.id.btn_school_adviser, R.id.btn_challenge,
                R.id.btn_licence, R.id.btn_dictionary, R.id.btn_assistant};
        Class<?>[] screens = {SelectExamActivity.class, ResultHistoryActivity.class, SchoolAdviserActivity.class,
                ChallengeActivity.class, ProActActivity.class, DictionaryActivity.class, VirtualAssistantActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            hub.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked only
            // against its own start. A click that starts nothing gives null here, and the next
            // line then fails.
            Intent started = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        hub.findViewById(R.id.btn_feedback).performClick();
        assertTrue(TestSupport.latestDialog().isShowing());
    }
}
