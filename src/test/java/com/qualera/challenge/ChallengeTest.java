/*
 * Drives the challenge screen from the hub as a user would: registration and its validation order,
 * round states as the fixed clock crosses a round's window, resubmission of a stored unsent
 * result, the notification page, and the scoreboard of an ended round. Each test reopens the
 * screen through the hub and selects a tab with the looper drained. It expands a round before
 * reading that round's detail row. Time moves by fixing Joda's clock relative to a round's own
 * start or end, and tearDown restores the system clock.
 */
package com.qualera.challenge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.ChallengeActivity;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.StartActivity;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.TestSupport;
import com.qualera.gen.Messages;
import com.qualera.gen.ViewState;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The challenge from the hub: register, compete in a running round (the stand-in accepts rounds whose
 * start has passed in real time), submit, and the scoreboard of an ended round. Round times are set
 * through joda's clock. Start the stand-in first: bash stubs/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    @Before
    public void setUp() {
        // Reloads the settings asset before each test, so every test starts from a fresh load.
        TestSupport.settings();
    }

    @After
    public void tearDown() {
        // Tests move time with at, which freezes Joda's clock. Without this reset the frozen
        // instant would carry into the next test.
        TestSupport.resetClock();
    }

    @Test
    public void fromHubRegisterCompeteSubmitAndOpenTheEndedRoundsScoreboard() throws Exception {
        ChallengeActivity challenge = open();
        // Tab 1 holds the registration form. Tab 2 lists the rounds with their status, tab 3 the
        // ended rounds for scoreboards, and tab 4 the notification page.
        tab(challenge, 1);
        fillProfile(challenge);
        // The subject box holds one spinner per subject, and child 1 is the second subject. In the
        // validation test, position 1 of this spinner is refused because it repeats the first
        // subject, so position 2 picks a different one. The exam below then shows English and
        // Mathematics.
        Spinner second = (Spinner) ((LinearLayout) challenge.findViewById(R.id.subject_box)).getChildAt(1);
        second.setSelection(2);
        // Draining the looper lets the spinner's selection listener run before save is clicked.
        idle();
        challenge.findViewById(R.id.saveButton).performClick();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        final ChallengeData data = challenge.getChallengeData();
        assertTrue(data.isProfileComplete());

        // Ten minutes after round 2's start puts the fixed clock inside its running window, so the
        // round's button reads Compete Now. The clock is set before switching tabs, so the first
        // refresh already sees it.
        at(data.getStartTime(2).plusMinutes(10));
        tab(challenge, 2);
        Button compete = (Button) round(challenge, 2).findViewById(R.id.compete_button);
        assertEquals("Compete Now", compete.getText().toString());
        compete.performClick();
        // Compete reaches the server off the main thread, so the test pumps the looper until an
        // exam start is recorded. peek leaves the intent for the next line to take.
        TestSupport.waitFor(() -> shadowOf(challenge).peekNextStartedActivity() != null);
        Intent exam = shadowOf(challenge).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        // The subject order, the first question id and the 3000-second limit are what this round
        // returns. Any change to the round data breaks these lines.
        assertEquals(Arrays.asList("English", "Mathematics"), Arrays.asList(ViewState.currentSession.questions.keySet().toArray()));
        assertEquals("eng3", ViewState.currentSession.all().get(0).questionId);
        assertEquals(3000, ViewState.currentSession.seconds);
        // The exam is built from the intent the challenge started, so it runs on the session
        // checked above. Submitting it sends the result, and the test waits until round 2 is
        // marked finished.
        finishExam(Robolectric.buildActivity(ExamActivity.class, exam).setup().get());
        TestSupport.waitFor(() -> data.isFinished(2));

        // One minute past round 2's end makes it an ended round, which the third tab lists.
        at(data.getEndTime(2).plusMinutes(1));
        tab(challenge, 3);
        ListView rounds = (ListView) challenge.findViewById(R.id.list_view);
        // Child 1 of the list is round 2's row, as the "Round 2" check below confirms. Clicking an
        // ended round first asks whether to download its scoreboard, and the positive button
        // starts the download.
        rounds.getChildAt(1).performClick();
        AlertDialog download = (AlertDialog) TestSupport.latestDialog();
        download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(challenge).peekNextStartedActivity() != null);
        Activity board = Robolectric.buildActivity(ChallengeScoreboardActivity.class,
                shadowOf(challenge).getNextStartedActivity()).setup().get();
        assertEquals("Round 2", text(board, R.id.round_text));
        // Rank numbers depend on the other entries on the server, so only the format is checked.
        // The first row must show rank 1.
        assertTrue(text(board, R.id.rank_text).matches("Your rank: \\d+ of \\d+"));
        RecyclerView rows = (RecyclerView) board.findViewById(R.id.recyclerView);
        assertTrue(rows.getAdapter().getItemCount() >= 1);
        assertEquals("1", text(rows.getChildAt(0), R.id.rank_box));
    }

    @Test
    public void registerChecksNamePhoneAndEachListInTurnThenKeepsTheProfile() {
        ChallengeActivity challenge = open();
        tab(challenge, 1);
        Button save = (Button) challenge.findViewById(R.id.saveButton);
        ((EditText) challenge.findViewById(R.id.full_name)).setText("4da");
        // Save checks the fields in a fixed order: name, phone number, network, state, gender. It
        // reports only the first failure, so each step here corrects one field and expects the
        // next field's message. Here a name containing a digit fails.
        save.performClick();
        assertEquals("The name you provided is invalid. Please correct it and retry.", ShadowToast.getTextOfLatestToast());
        ((EditText) challenge.findViewById(R.id.full_name)).setText("Ada Obi");
        ((EditText) challenge.findViewById(R.id.phone_number)).setText("0803123");
        // Seven digits are refused as a mobile number, while the eleven-digit number below passes.
        save.performClick();
        assertEquals("You provided an invalid mobile number. Please correct it.", ShadowToast.getTextOfLatestToast());
        ((EditText) challenge.findViewById(R.id.phone_number)).setText("08031234567");
        // The number is now valid, but the network spinner is still at position 0, which counts as
        // no choice. The state and gender spinners behave the same way.
        save.performClick();
        assertEquals("You provided an invalid phone network.", ShadowToast.getTextOfLatestToast());
        ((Spinner) challenge.findViewById(R.id.phone_network)).setSelection(1);
        save.performClick();
        assertEquals("The state you provided is not valid. Please correct it before you retry.", ShadowToast.getTextOfLatestToast());
        ((Spinner) challenge.findViewById(R.id.states)).setSelection(25);
        // Gender is now the only field still at position 0. State position 25 reads back as LAGOS
        // when the screen is reopened.
        save.performClick();
        assertEquals("You provided an invalid gender.", ShadowToast.getTextOfLatestToast());
        ((Spinner) challenge.findViewById(R.id.gender)).setSelection(2);
        save.performClick();
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        Spinner second = (Spinner) ((LinearLayout) challenge.findViewById(R.id.subject_box)).getChildAt(1);
        second.setSelection(1);
        idle();
        // Choosing the subject already held by the first spinner is refused with a toast, and the
        // second spinner goes back to position 0.
        assertEquals("English Already Selected", ShadowToast.getTextOfLatestToast());
        assertEquals(0, second.getSelectedItemPosition());

        // A new screen opened from the hub shows the saved profile, so the profile outlives the
        // first activity. The name comes back in upper case.
        ChallengeActivity again = open();
        tab(again, 1);
        assertEquals("ADA OBI", ((EditText) again.findViewById(R.id.full_name)).getText().toString());
        assertEquals("LAGOS", ((Spinner) again.findViewById(R.id.states)).getSelectedItem());
        assertEquals("FEMALE", ((Spinner) again.findViewById(R.id.gender)).getSelectedItem());
    }

    @Test
    public void roundIsPendingBeforeItsStartRunningInsideItAndEndedAfter() {
        ChallengeActivity challenge = open();
        tab(challenge, 2);
        // A tick between a round's expansion and its first layout finds no detail row yet.
        ExpandableListView list = (ExpandableListView) challenge.findViewById(R.id.expandable_list_view);
        ((RoundAdapter) list.getExpandableListAdapter()).onGroupExpanded(2);
        // Only completing this tick is checked: the refresh must cope with an expanded group that
        // has no row yet.
        tick();
        // Real time: the last round lies in the future, the first in the past.
        View last = round(challenge, 3);
        // A pending round's button stays disabled and shows a countdown, so only the start of its
        // text is fixed.
        assertEquals("Pending", text(last, R.id.status));
        assertFalse(last.findViewById(R.id.compete_button).isEnabled());
        assertTrue(text(last, R.id.compete_button).startsWith("Compete in "));
        View first = round(challenge, 1);
        assertEquals("Ended", text(first, R.id.status));
        // An ended round with no stored result hides its button entirely.
        assertEquals(View.GONE, first.findViewById(R.id.compete_button).getVisibility());

        // Ten minutes into round 1 leaves 00:50:00, so the round lasts one hour: 01:00:00 minus
        // 00:10:00.
        at(challenge.getChallengeData().getStartTime(1).plusMinutes(10));
        // Status text changes on the one-second tick, not when the clock moves, so every move of
        // the clock is followed by a tick.
        tick();
        assertEquals("On Going (Time Left: 00:50:00)", text(first, R.id.status));
        assertTrue(first.findViewById(R.id.compete_button).isEnabled());
        assertEquals("Compete Now", text(first, R.id.compete_button));
        // No profile is saved in this test, so competing is refused with a dialog and no exam
        // starts.
        first.findViewById(R.id.compete_button).performClick();
        assertEquals("You have not registered for the competition.", text(TestSupport.latestDialog(), android.R.id.message));
        // One second before the start, the round shows Pending again, so the status is worked out
        // from the current time on every tick and can move backwards.
        at(challenge.getChallengeData().getStartTime(1).minusSeconds(1));
        tick();
        assertEquals("Pending", text(first, R.id.status));
    }

    @Test
    public void storedUnsentResultIsOfferedForResubmissionUntilSent() throws Exception {
        // The screen reads, for round 2, the result saved through this separate instance.
        final ChallengeData stored = new ChallengeData();
        LinkedTreeMap<String, String> result = new LinkedTreeMap<>();
        // Keys and values are paired by index. sent is false, and the subject fields are
        // comma-joined lists in matching subject order.
        String[] keys = {"total_score", "total_mark", "total_time", "subject_names", "subject_scores", "subject_marks",
                "subject_times", "sent", "name", "phone", "network", "gender", "state", "round"};
        String[] values = {"3.0", "4.0", "95", "English,Biology", "2.0,1.0", "2.0,2.0", "50,45", "false", "ADA OBI",
                "08031234567", "MTN", "FEMALE", "LAGOS", "2"};
        for (int i = 0; i < keys.length; i++) result.put(keys[i], values[i]);
        stored.saveResult(2, result);

        ChallengeActivity challenge = open();
        // 00:50:00 left at 70 minutes past the start puts the resubmission deadline two hours
        // after the start, even though the round itself has ended.
        at(stored.getStartTime(2).plusMinutes(70));
        tab(challenge, 2);
        View second = round(challenge, 2);
        assertEquals("Ended", text(second, R.id.status));
        // total_time of 95 seconds is shown as 00:01:35, that is 1 minute 35 seconds. The score is
        // total_score over total_mark.
        assertEquals("Score: 3.0/4.0 \n Time Spent: 00:01:35", text(second, R.id.result));
        assertEquals("Submit Result Now (00:50:00)", text(second, R.id.compete_button));
        second.findViewById(R.id.compete_button).performClick();
        // Submitting reaches the server off the main thread. Once the round is marked finished,
        // one tick lets the row refresh and hide the button.
        TestSupport.waitFor(() -> stored.isFinished(2));
        tick();
        assertEquals(View.GONE, second.findViewById(R.id.compete_button).getVisibility());
    }

    @Test
    public void notificationShowsNotAvailableUntilRefreshedFromTheServer() throws Exception {
        ChallengeActivity challenge = open();
        tab(challenge, 4);
        final WebView page = (WebView) challenge.findViewById(R.id.webview);
        // Before any refresh the page shows the shared not-available markup.
        assertEquals(Messages.notAvailableHtml, shadowOf(page).getLastLoadData().data);
        challenge.findViewById(R.id.refresh).performClick();
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadData().data.contains("Challenge Notice"));
        // A new ChallengeData reads the same notice back, so the refresh stored the notice as well
        // as showing it.
        assertTrue(new ChallengeData().loadNotification().contains("Challenge Notice"));
    }

    /**
     * Goes through the hub's challenge button, so the screen gets the intent a user would produce.
     * Each call builds a new hub and a new challenge screen.
     */
    private ChallengeActivity open() {
        Activity hub = Robolectric.buildActivity(StartActivity.class).setup().get();
        hub.findViewById(R.id.btn_challenge).performClick();
        return Robolectric.buildActivity(ChallengeActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    /**
     * Uses values that save accepts, at the same spinner positions the validation test walks
     * through one at a time.
     */
    private void fillProfile(Activity challenge) {
        ((EditText) challenge.findViewById(R.id.full_name)).setText("Ada Obi");
        ((EditText) challenge.findViewById(R.id.phone_number)).setText("08031234567");
        ((Spinner) challenge.findViewById(R.id.phone_network)).setSelection(1);
        ((Spinner) challenge.findViewById(R.id.states)).setSelection(25);
        ((Spinner) challenge.findViewById(R.id.gender)).setSelection(2);
    }

    /**
     * Picks the first option of the current question only, then submits. The exam activity
     * finishing shows the submit was accepted.
     */
    private void finishExam(Activity exam) {
        ((RadioGroup) exam.findViewById(R.id.exam_options)).getChildAt(0).performClick();
        exam.findViewById(R.id.exam_submit).performClick();
        assertTrue(exam.isFinishing());
    }

    /**
     * Selecting a tab and draining the looper lets the tab's content attach before its views are
     * looked up.
     */
    private void tab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        idle();
    }

    /** Expands the round and waits one refresh tick; its detail row follows the collapsed group rows. */
    private View round(Activity activity, int round) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list_view);
        list.expandGroup(round - 1);
        tick();
        // Expanding group round - 1 puts that round's detail row at child index round. For
        // example, round 2 expands group 1, and its detail row is child 2. This holds while no
        // earlier group is expanded.
        return list.getChildAt(round);
    }

    private void at(DateTime time) {
        // Works like TestSupport.clock but takes a DateTime, so times can be computed from a
        // round's start or end.
        DateTimeUtils.setCurrentMillisFixed(time.getMillis());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick() {
        // Moves the looper's clock forward one second, which runs work scheduled up to a second
        // ahead, such as the screen's periodic refresh. A plain idle runs only work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The three overloads read a TextView's text from an activity, a dialog or a row view.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
