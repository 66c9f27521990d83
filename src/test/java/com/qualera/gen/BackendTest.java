/*
 * Sends the app's real requests through its Volley queue to the backend and checks the answers the
 * app shows. Replies arrive off the main thread, so results are awaited with TestSupport.waitFor.
 * listen reaches ApiClient's private getQueue by reflection and adds a listener that records every
 * queue event, and every queued request, from that point on. A test can therefore show that a form
 * sent nothing, or read the body of the request it sent.
 */
package com.qualera.gen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.SelectExamActivity;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's requests reach the backend stand-in (stubs/start.sh) and its answers come back. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * Copy-on-write lists, because Volley calls the listener on its own threads while the test
     * reads the lists.
     */
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final List<Request<?>> queued = new CopyOnWriteArrayList<>();
    private Activity hub;

    @Before
    public void setUp() {
        TestSupport.settings();
        hub = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** The app's request queue, made as the app makes it, and every request and event that passes it from now on. */
    private void listen() throws Exception {
        // getQueue is private and static, so it is called by reflection with a null receiver and
        // the hub as the Context.
        Method getQueue = ApiClient.class.getDeclaredMethod("getQueue", Context.class);
        getQueue.setAccessible(true);
        ((RequestQueue) getQueue.invoke(null, hub)).addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                events.add(event);
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.add(request);
            }
        });
    }

    private AlertDialog feedbackForm(String message) {
        hub.findViewById(R.id.btn_feedback).performClick();
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.name_box)).setText("Ada Obi");
        ((EditText) dialog.findViewById(R.id.phone_box)).setText("08012345678");
        ((EditText) dialog.findViewById(R.id.message_box)).setText(message);
        // The positive button validates the fields and sends the form.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void feedbackGetsTheServersAnswerAndAnEmptyMessageIsNotSent() throws Exception {
        feedbackForm("The timer is easy to read.");
        TestSupport.waitFor(() -> "Thank you. Your feedback has been received.".equals(ShadowToast.getTextOfLatestToast()));

        // Listening starts only after the first feedback, so events counts only what the empty
        // message causes.
        listen();
        AlertDialog first = feedbackForm("");
        // An empty message leaves a new feedback dialog showing instead of sending.
        assertTrue(TestSupport.latestDialog() != first && TestSupport.latestDialog().isShowing());
        assertEquals(hub.getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        // Gives a request time to pass through the queue before events is checked for being empty.
        Thread.sleep(300);
        TestSupport.latestDialog();
        assertTrue(events.isEmpty());
    }

    /** From the hub: Select Exam, the first row, the exam's "Report an error" for the question on screen. */
    @Test
    public void errorReportFromTheExamScreenPostsTheQuestionOnScreen() throws Exception {
        hub.findViewById(R.id.btn_select_exam).performClick();
        Activity select = Robolectric.buildActivity(SelectExamActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        RecyclerView rows = TestSupport.layOut((RecyclerView) select.findViewById(R.id.recyclerView));
        rows.getChildAt(0).performClick();
        Activity exam = Robolectric.buildActivity(ExamActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        // Moves to the second question, which the report body names as eng2.
        exam.findViewById(R.id.exam_next).performClick();

        shadowOf(exam).clickMenuItem(R.id.reportErrorMenu);
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        // Ticks list items 1 and 3, which reach the body as source=1.3.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getListView().performItemClick(null, 3, 3);
        // Listening starts just before submitting, so queued.get(0) is this report's request.
        listen();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that queues the request.
        shadowOf(Looper.getMainLooper()).idle();
        // getBody gives the encoded form body, read as UTF-8 text.
        String body = new String(queued.get(0).getBody(), "UTF-8");
        assertTrue(body, body.startsWith("location=error_report&") && body.endsWith("&source=1.3&detail=&question=eng2"));
        TestSupport.waitFor(() -> "Thank you. Your report has been received.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
