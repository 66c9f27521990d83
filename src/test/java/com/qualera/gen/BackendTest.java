package com.qualera.gen;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's requests reach the backend stand-in (stubs/start.sh) and its answers come back. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private Activity hub;

    @Before
    public void setUp() {
        TestSupport.settings();
        hub = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private void listen() throws Exception {
        Field field = ApiClient.class.getDeclaredField("queue");
        field.setAccessible(true);
        ((RequestQueue) field.get(null)).addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                events.add(event);
            }
        });
    }

    @Test
    public void usageReportReachesTheServerAndItsCallbackRuns() throws Exception {
        AppSettings.checkActivationRemotely();
        listen();
        TestSupport.waitFor(() -> events.contains(RequestQueue.RequestEvent.REQUEST_FINISHED));
        assertTrue(events.contains(RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED));
    }

    private AlertDialog feedbackForm(String message) {
        hub.findViewById(R.id.btn_feedback).performClick();
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.name_box)).setText("Ada Obi");
        ((EditText) dialog.findViewById(R.id.phone_box)).setText("08012345678");
        ((EditText) dialog.findViewById(R.id.message_box)).setText(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void feedbackGetsTheServersAnswerAndAnEmptyMessageIsNotSent() throws Exception {
        feedbackForm("The timer is easy to read.");
        TestSupport.waitFor(() -> "Thank you. Your feedback has been received.".equals(ShadowToast.getTextOfLatestToast()));

        listen();
        AlertDialog first = feedbackForm("");
        assertTrue(TestSupport.latestDialog() != first && TestSupport.latestDialog().isShowing());
        assertEquals(hub.getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        TestSupport.latestDialog();
        assertTrue(events.isEmpty());
    }

    @Test
    public void errorReportPostsItsQueryString() throws Exception {
        FeedbackDialogs.showErrorReportDialog(hub, "eng1");
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Thank you. Your report has been received.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
