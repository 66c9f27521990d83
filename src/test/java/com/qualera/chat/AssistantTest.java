/*
 * Drives the chat assistant from the hub. Each test types text or taps suggestion buttons, drains
 * the looper, then reads the conversation back by binding adapter items into fresh view holders
 * instead of laid-out rows. The item view type decides what is read: 1 is agent text, 4 is
 * suggestion buttons and 5 is an input form. Replies that need the server are awaited with
 * waitForChat, which rebuilds the whole chat text on every poll. tearDown stops card-payment
 * polling and checks that the app never became activated.
 */
package com.qualera.chat;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.VirtualAssistantActivity;
import com.qualera.TestSupport;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.license.CardPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The assistant reached from the hub, typed to and tapped as a user would; the app stays unactivated. */
@RunWith(RobolectricTestRunner.class)
public class AssistantTest {
    /**
     * These are the suggestions at the start of a conversation, in display order. The welcome,
     * unmatched text and a new conversation all return to them.
     */
    static final List<String> START = Arrays.asList("Practise some questions", "Look up a word",
            "Find course requirements", "Get or activate a licence", "Send feedback");
    VirtualAssistantActivity screen;
    RecyclerView list;
    ChatAdapter adapter;

    @Before
    public void setUp() {
        TestSupport.settings();
        // The assistant is opened through the hub's button, so it receives the intent the hub
        // builds.
        StartActivity hub = Robolectric.buildActivity(StartActivity.class).setup().get();
        hub.findViewById(R.id.btn_assistant).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        screen = Robolectric.buildActivity(VirtualAssistantActivity.class, next).setup().get();
        list = (RecyclerView) screen.findViewById(R.id.va_chat_list);
        adapter = (ChatAdapter) list.getAdapter();
    }

    @After
    public void tearDown() {
        // Stops any polling left by the card payment test, so it cannot outlive that test. The
        // activation check then confirms that no test activated the app, which the
        // activation-dependent expectations rely on.
        CardPayment.stopPolling();
        assertFalse(AppSettings.activated);
    }

    /** Bubble i as the list binds it. */
    RecyclerView.ViewHolder bubble(int i) {
        // Creating and binding a holder directly gives a bubble's views for any position,
        // including ones the RecyclerView has not laid out.
        RecyclerView.ViewHolder vh = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(vh, i);
        return vh;
    }

    int lastOfType(int type) {
        // Scans back from the newest item. Callers use it only for types they expect to find in
        // the chat.
        int i = adapter.getItemCount() - 1;
        while (adapter.getItemViewType(i) != type) i--;
        return i;
    }

    /** The text of the latest agent bubble. */
    String reply() {
        return ((ChatAdapter.TextViewHolder) bubble(lastOfType(1))).messageBox.getText().toString();
    }

    /**
     * Joins the text of every item bound as a TextViewHolder, one per line, so tests can find
     * replies that are no longer the latest.
     */
    String chat() {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder vh = bubble(i);
            if (vh instanceof ChatAdapter.TextViewHolder) all.append(((ChatAdapter.TextViewHolder) vh).messageBox.getText()).append('\n');
        }
        return all.toString();
    }

    List<Button> buttons() {
        // Only the newest suggestion bubble is read, so older rows of buttons stay out of the
        // results.
        ViewGroup items = ((ChatAdapter.SuggestionViewHolder) bubble(lastOfType(4))).itemsContainer;
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) buttons.add((Button) items.getChildAt(i));
        return buttons;
    }

    List<String> suggestions() {
        List<String> labels = new ArrayList<>();
        // Labels are trimmed, so padding in a button's text does not spoil the match.
        for (Button b : buttons()) labels.add(b.getText().toString().trim());
        return labels;
    }

    void pick(String label) {
        // Finds the button by its label's position. A missing label gives index -1, and get then
        // throws, failing the test.
        buttons().get(suggestions().indexOf(label)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    void type(String text) {
        ((TextView) screen.findViewById(R.id.va_text_box)).setText(text);
        // The text goes into the box and the send button posts it, as a user would. Idling lets
        // the reply render.
        screen.findViewById(R.id.va_send).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The input of field i of the latest form. */
    View field(ChatAdapter.InputViewHolder form, int i) {
        // Each form row keeps its control under the id input. The caller casts it to the spinner
        // or text box that field uses.
        return form.itemsContainer.getChildAt(i).findViewById(R.id.input);
    }

    void waitForChat(final String part) throws Exception {
        TestSupport.waitFor(() -> chat().contains(part));
    }

    @Test
    public void welcomeListsTheStartScreens() {
        assertTrue(reply().startsWith("Hello! I am your study assistant."));
        assertEquals(START, suggestions());
        assertEquals(View.GONE, screen.findViewById(R.id.va_loading).getVisibility());
    }

    @Test
    public void typedQuizRequestStartsAtOnceAndGradesAnswers() {
        type("I want to practise English");
        assertTrue(reply().startsWith("Question 1 of "));
        // A letter outside A to D is refused, and the same question is asked again without being
        // counted.
        type("Z");
        assertTrue(chat().contains("You provided an invalid option. Type any letter from A, B, C, D."));
        assertTrue(reply().startsWith("Question 1 of "));
        // answerIndex counts from 1, so 1 is A; for example, 3 gives 'A' + 2, which is C. The
        // answer is sent in lower case, so the test also checks that lower case is accepted.
        char right = (char) ('A' + ActionRouter.quizEngine.currentRound().answerIndex - 1);
        type(String.valueOf(right).toLowerCase());
        assertTrue(chat().contains("You are correct! Option " + right + " is the answer."));
        assertTrue(reply().startsWith("Question 2 of "));
        right = (char) ('A' + ActionRouter.quizEngine.currentRound().answerIndex - 1);
        // Any letter but the right one is wrong, so B is sent when the answer is A.
        type(right == 'A' ? "B" : "A");
        assertTrue(chat().contains("Oops! You got it wrong. Option " + right + " is the right answer."));
        assertTrue(reply().startsWith("Question 3 of "));
    }

    @Test
    public void requestWithoutItsValueShowsTheFormAndTheOutletsFollow() throws Exception {
        // The request lacks the value it needs, so the assistant answers with a form instead of a
        // list.
        type("Where can I find a sales outlet in Lagos?");
        assertTrue(reply().startsWith("Tell me your state and city"));
        ChatAdapter.InputViewHolder form = (ChatAdapter.InputViewHolder) bubble(lastOfType(5));
        ((Spinner) field(form, 0)).setSelection(AppUtils.indexOf(AppUtils.states.split(","), "LAGOS"));
        ((EditText) field(form, 1)).setText("Ikeja");
        // The state is found by its position in the comma-separated state list, so the test does
        // not depend on a fixed spinner index.
        form.sendButton.performClick();
        shadowOf(getMainLooper()).idle();
        // The submitted values are echoed first. The outlets arrive later from the server, with
        // the city in upper case.
        assertTrue(chat().contains("State: LAGOS\nCity: Ikeja"));
        waitForChat("Sales outlets in IKEJA, LAGOS State:");
        assertTrue(chat().contains("1. Bright Pages Bookshop"));
    }

    @Test
    public void priceAskedForAQuantityComesFromTheServerAfterAnInvalidOneIsRetried() throws Exception {
        type("How much does it cost?");
        assertTrue(reply().startsWith("How many activation keys would you like to buy?"));
        // A quantity of zero is refused, and Retry asks the quantity question again.
        type("0");
        assertEquals("You provided an invalid quantity.", reply());
        pick(Messages.retryOption);
        assertTrue(reply().startsWith("How many activation keys would you like to buy?"));
        type("3");
        // Three keys at NGN 4,500 in total is 1,500 each in the server's reply. The help prompt
        // then follows as the latest bubble.
        waitForChat("The price of 3 activation key(s) is NGN 4,500.");
        assertEquals(Messages.helpPrompt, reply());
    }

    @Test
    public void cardPaymentFormGetsThePaymentPage() throws Exception {
        // The card form is reached through suggestions, which covers the menu path instead of
        // typed text.
        pick("Get or activate a licence");
        pick("Pay with a card");
        ChatAdapter.InputViewHolder form = (ChatAdapter.InputViewHolder) bubble(lastOfType(5));
        ((EditText) field(form, 0)).setText("08031234567");
        ((EditText) field(form, 1)).setText("ada@example.com");
        form.sendButton.performClick();
        shadowOf(getMainLooper()).idle();
        waitForChat("You have been redirected to a browser to complete the payment.");
        // The payment page is started through the application rather than the assistant screen, so
        // the intent is read from the application's shadow.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the start of the page address is fixed, because the reference after it differs per
        // request.
        assertTrue(page.getDataString().startsWith("https://www.examprep.example/pay?ref="));
    }

    @Test
    public void typedWordIsDefined() throws Exception {
        type("What is the meaning of anchor?");
        // The definition comes from a lookup that takes time, so the test waits for the text
        // instead of checking at once.
        waitForChat("A heavy object dropped from a boat to keep it in one place.");
    }

    @Test
    public void courseRequirementsNeedActivation() {
        // With the app unactivated, a requirements request gets the activation notice instead of
        // the requirements.
        type("What are the requirements to study Medicine?");
        assertTrue(chat().contains(Messages.activationRequiredForRequirements));
    }

    @Test
    public void wrongKeyIsRefusedThenRetryAndNewConversation() {
        // Text taken as an activation key is refused, and only a new conversation or a retry is
        // offered.
        type("WRNGKEYABCDE");
        assertEquals(Messages.invalidActivationKey, reply());
        assertEquals(Arrays.asList(Messages.newConversationOption, Messages.retryOption), suggestions());
        pick(Messages.retryOption);
        assertEquals("Type the activation key you received.", reply());
        // A new conversation returns to the help prompt and the starting suggestions.
        pick(Messages.newConversationOption);
        assertEquals(Messages.helpPrompt, reply());
        assertEquals(START, suggestions());
    }

    @Test
    public void unmatchedTextGivesTheLostText() {
        // Text that matches nothing gets the fallback reply and the starting suggestions again.
        type("purple elephants dance loudly");
        assertTrue(reply().startsWith("Sorry, I did not get that."));
        assertEquals(START, suggestions());
    }

    @Test
    public void feedbackScreenOpensTheFeedbackDialog() {
        pick("Send feedback");
        assertTrue(reply().startsWith("Please tell us what you think"));
        // Choosing feedback both replies in the chat and shows a dialog. The type box confirms the
        // dialog is the feedback one.
        Dialog dialog = TestSupport.latestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.feedback_type_box) != null);
    }
}
