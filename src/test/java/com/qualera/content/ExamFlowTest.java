/*
 * Runs the exam features through real activities under Robolectric, starting each test from the
 * hub screen. Each tap's recorded intent is used to build the next activity, so screens are
 * reached the way a user reaches them. setUp clears saved results and the static current lesson
 * before every test, so one test's results never appear in another's history. The helpers open
 * screens, read row text and answer questions. Before pressing Next they advance the main looper's
 * clock by a given number of seconds, and that is how time spent reaches the recorded results.
 */
package com.qualera.content;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.SelectExamActivity;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;
import com.qualera.gen.AppSettings;
import com.qualera.gen.FileUtils;
import com.qualera.gen.ViewState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamFlowTest {

    /**
     * Rebuilt fresh before every test; open and startRow click its buttons.
     */
    StartActivity hub;
    /**
     * Set only by the result listener in partlyRightExamGivesScoresBySubject and stays null in the
     * other tests.
     */
    Counter counter;

    @Before
    public void setUp() {
        TestSupport.settings();
        // The history test reads row 0 and expects its own result there, so earlier saved results
        // must be gone.
        AppSettings.clearResults(RuntimeEnvironment.getApplication());
        // ViewState holds static state that outlives an activity, so a lesson left by an earlier
        // test is reset here.
        ViewState.currentLesson = null;
        hub = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    <T extends Activity> T open(int button, Class<T> screen) {
        // The click only records an intent on the hub; nothing starts until the activity is built
        // from it.
        hub.findViewById(button).performClick();
        // getNextStartedActivity takes the intent off the hub's queue, so each call reads the
        // intent of its own click.
        return Robolectric.buildActivity(screen, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    RecyclerView list(Activity screen) {
        // Rows are read with getChildAt, which only sees row views after the list has been laid
        // out.
        return TestSupport.layOut((RecyclerView) screen.findViewById(R.id.recyclerView));
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps an exam row and opens the exam it starts. */
    ExamActivity startRow(int position) {
        SelectExamActivity select = open(R.id.btn_select_exam, SelectExamActivity.class);
        list(select).getChildAt(position).performClick();
        Intent started = shadowOf(select).getNextStartedActivity();
        return Robolectric.buildActivity(ExamActivity.class, started).setup().get();
    }

    /**
     * option is 1-based, so choose(exam, 3, 4) taps the third radio button, lets 4 seconds pass
     * and then moves on.
     */
    void choose(Activity exam, int option, int seconds) {
        ((RadioGroup) exam.findViewById(R.id.exam_options)).getChildAt(option - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        exam.findViewById(R.id.exam_next).performClick();
    }

    @Test
    public void chosenExamIsTakenAndShownInHistoryThenDeleted() {
        SelectExamActivity select = open(R.id.btn_select_exam, SelectExamActivity.class);
        RecyclerView rows = list(select);
        assertEquals(3, rows.getAdapter().getItemCount());
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = text(rows.getChildAt(i), R.id.exam_name) + "/" + text(rows.getChildAt(i), R.id.exam_mode);
        }
        // The adapter's row order is fixed; row 2 is the Science objective exam that startRow(2)
        // opens below.
        assertEquals("[General/Objective, General/Theory, Science/Objective]", Arrays.toString(shown));

        ExamActivity exam = startRow(2);
        // The app is not activated, so starting an exam shows the practice-mode toast.
        assertEquals(AppSettings.notActivatedPracticeMsg, ShadowToast.getTextOfLatestToast());
        assertTrue(text(exam.getWindow().getDecorView(), R.id.exam_question).startsWith("The unit of force"));
        // The two answers take 4 and 3 seconds, and those 7 seconds are shown as 00:00:07 on the
        // history row.
        choose(exam, 3, 4);
        choose(exam, 2, 3);
        exam.findViewById(R.id.exam_submit).performClick();
        assertTrue(exam.isFinishing());

        ResultHistoryActivity history = open(R.id.btn_result_history, ResultHistoryActivity.class);
        View row = list(history).getChildAt(0);
        assertEquals("Science (Objective)", text(row, R.id.result_exam));
        // Only two questions were answered, yet the total is 6, so unanswered questions still
        // count toward the total.
        assertEquals("Score: 1 of 6", text(row, R.id.result_score));
        assertEquals("Time spent: 00:00:07", text(row, R.id.result_time));

        shadowOf(history).clickMenuItem(R.id.deleteAllMenu);
        // The delete-all menu item opens a confirmation dialog; only its positive button removes
        // the results.
        AlertDialog confirm = (AlertDialog) TestSupport.latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click before the stored results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSettings.loadResults(history).isEmpty());
        // After deleting everything, history returns to the hub.
        assertEquals(StartActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedResultsKeepTheirTextAndAFailedDeleteIsNotReportedDone() {
        // 400 euro signs, each 3 bytes in UTF-8, check that non-ASCII text over a thousand bytes
        // is stored and read back unchanged.
        String exam = new String(new char[400]).replace('\0', '\u20ac');
        AppSettings.saveResult(hub, "<res date='d1' exam='" + exam + "'/>");
        assertEquals(exam, AppSettings.findResultByDate(hub, "d1").attr("exam"));
        File results = FileUtils.getFile(hub, AppSettings.resultsFileName);
        // Replacing the results file with a directory of the same name makes clearing fail, and
        // clearResults must report false rather than success.
        assertTrue(results.delete() && results.mkdir());
        assertFalse(AppSettings.clearResults(hub));
    }

    @Test
    public void partlyRightExamGivesScoresBySubject() {
        // LinkedHashMap keeps subject order, which is the order of the names, scores and times in
        // the expected map.
        Map<String, List<String>> ids = new LinkedHashMap<>();
        // The "unknown" id and the null Biology list are dropped: the result lists only English
        // and Mathematics, with two marks each.
        ids.put("English", Arrays.asList("eng2", "eng1", "unknown"));
        ids.put("Mathematics", Arrays.asList("mth1", "mth2"));
        ids.put("Biology", null);
        // The listener receives the Counter when the exam is submitted.
        ViewState.currentSession = DataStore.getInstance().getActive().sessions.create(ids, "Round 1", 600,
                new Session.ResultListener() {
                    @Override
                    public void onResult(Counter c) {
                        counter = c;
                    }
                });
        // Built without an intent, the exam runs the session just placed in
        // ViewState.currentSession.
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        // Trace: eng2 gets 3 s, eng1 gets 2 s, Prev returns to eng1, which is re-answered in 1 s,
        // then mth1 gets 5 s; English is 3+2+1 = 6, Mathematics 5, total 11.
        choose(exam, 2, 3);
        choose(exam, 1, 2);
        exam.findViewById(R.id.exam_prev).performClick();
        // The new answer replaces the earlier one on eng1, and English then scores 2.0.
        choose(exam, 2, 1);
        choose(exam, 4, 5);
        exam.findViewById(R.id.exam_submit).performClick();

        assertEquals("{total_score=2.0, total_mark=4.0, total_time=11, subject_names=English,Mathematics, "
                + "subject_scores=2.0,0.0, subject_marks=2.0,2.0, subject_times=6,5}", counter.toMap(true, ",").toString());
        assertTrue(exam.isFinishing());
    }

    @Test
    public void theoryShowsAnswerAndRunningOutOfTimeSubmits() {
        ExamActivity exam = startRow(1);
        // The Show Answer button is visible on a theory exam, and tapping it fills the solution
        // view.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.exam_show_answer).getVisibility());
        exam.findViewById(R.id.exam_show_answer).performClick();
        assertTrue(text(exam.getWindow().getDecorView(), R.id.exam_solution).startsWith("Although it rained"));

        // The exam is still open after 239 seconds and closes at 240, so the time limit submits
        // it; the saved time is the full 240.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(239));
        assertFalse(exam.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(exam.isFinishing());
        assertEquals("240", AppSettings.loadResults(exam).get(0).attr("time"));
    }
}
