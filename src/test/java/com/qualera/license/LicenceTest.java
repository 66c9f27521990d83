/*
 * Drives the licence screen, opened from the hub, through its tabs: online payment, bank deposit,
 * sales outlets, PIN activation, a typed activation key, and the terms. Forms are filled in place;
 * each proceed idles the main looper briefly, and replies from the backend are awaited by polling
 * the text of the latest dialog. tearDown stops the payment polling, restores the default proxy
 * selector and checks that no test activated the app, since that state is static.
 */
package com.qualera.license;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.StartActivity;
import com.qualera.TestSupport;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The licence screen reached from the hub, against the backend stand-in; the app stays unactivated. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    // Well formed (ak_size characters of pchar) but not this device's key.
    static final String WRONG_KEY = "WRNGKEYABCDE";
    /**
     * Sixteen characters pass the PIN format check, yet the backend refuses this PIN.
     */
    static final String PIN = "ABCDEFGHJKLMNPQR";
    /**
     * Saved before any test replaces the JVM-wide proxy selector, so tearDown can put it back.
     */
    static final ProxySelector DEFAULT_PROXY_SELECTOR = ProxySelector.getDefault();
    ProActActivity screen;

    @Before
    public void setUp() {
        TestSupport.settings();
        StartActivity hub = Robolectric.buildActivity(StartActivity.class).setup().get();
        hub.findViewById(R.id.btn_licence).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(ProActActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(ProActActivity.class, next).setup().get();
    }

    @After
    public void tearDown() {
        // The online payment test starts polling, which must not run on into the next test.
        CardPayment.stopPolling();
        ProxySelector.setDefault(DEFAULT_PROXY_SELECTOR);
        assertFalse(AppSettings.activated);
    }

    void idle() {
        // 100 ms of simulated time lets posted tasks and short delays run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    View tab(int i) {
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(i).select();
        idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds the fragment of tab i.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
    }

    View payForm(int group) {
        ExpandableListView list = (ExpandableListView) tab(0).findViewById(R.id.expandableListView);
        list.expandGroup(group);
        idle();
        PayOptionsAdapter adapter = (PayOptionsAdapter) list.getExpandableListAdapter();
        // Group 0 is online payment, 1 is bank deposit and anything else is sales outlets.
        return group == 0 ? adapter.onlineView : group == 1 ? adapter.bankView : adapter.outletView;
    }

    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    void proceed(View form) {
        form.findViewById(R.id.proceed).performClick();
        idle();
    }

    static String text(View v) {
        // Collects the text of every TextView depth-first, one per line; other views add nothing
        // of their own.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    static String dialogText() {
        Dialog d = TestSupport.latestDialog();
        // Returns an empty string while no dialog is showing, so waitFor keeps polling.
        return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
    }

    void waitForDialog(final String part) throws Exception {
        TestSupport.waitFor(() -> dialogText().contains(part));
    }

    void clickDialog(int button) {
        TestSupport.latestDialog().findViewById(button).performClick();
        idle();
    }

    @Test
    public void payOnlineChecksPhoneThenEmailAndPollsUntilFailedPayment() throws Exception {
        View form = payForm(0);
        // The price is shown with a grouping separator.
        assertEquals("Price: NGN 1,500", ((TextView) form.findViewById(R.id.price)).getText().toString());
        // The phone number is checked before the email, so a bad number alone produces this toast.
        type(form, R.id.phone_number, "0801");
        type(form, R.id.email_address, "ada@example.com");
        proceed(form);
        assertEquals("You provided an invalid mobile number. Please correct it.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.phone_number, "08031234567");
        type(form, R.id.email_address, "ada@");
        proceed(form);
        assertEquals("You provided an invalid email address. Please correct it and retry.", ShadowToast.getTextOfLatestToast());

        type(form, R.id.email_address, "ada@example.com");
        proceed(form);
        waitForDialog("secured payment portal");
        // button1 is the positive button; it opens the payment page in a browser through
        // ACTION_VIEW.
        clickDialog(android.R.id.button1);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://www.examprep.example/pay?ref="));

        // Five seconds of simulated time let the status polling run until it reports the payment
        // as failed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitForDialog("Failed Payment");
        assertTrue(dialogText().contains("Your payment was not completed."));
    }

    @Test
    public void bankDepositRejectsPlaceholderAndBadNameThenTextsSupport() {
        View form = payForm(1);
        assertTrue(((TextView) form.findViewById(R.id.instruction)).getText().toString().contains("First Example Bank"));
        type(form, R.id.depositor_name, "Ada Obi");
        type(form, R.id.bank_name, "First Example Bank");
        proceed(form);
        // The method spinner still shows its first entry, which counts as no method selected.
        assertEquals("You did not select a payment method. Please select a method if you want to retry.", ShadowToast.getTextOfLatestToast());

        ((Spinner) form.findViewById(R.id.payment_method)).setSelection(2);
        type(form, R.id.depositor_name, "4da");
        proceed(form);
        assertEquals("The name you provided is invalid. Please correct it and retry.", ShadowToast.getTextOfLatestToast());

        type(form, R.id.depositor_name, "Ada Obi");
        proceed(form);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:" + AppSettings.firstSupportNumber(), sms.getDataString());
        // Fields are joined by " * ", with the bank and the depositor's name upper-cased.
        assertEquals("EXP * " + AppSettings.productKey + " * 1500 * Transfer * FIRST EXAMPLE BANK * ADA OBI", sms.getStringExtra("sms_body"));
    }

    @Test
    public void salesOutletsRejectPlaceholderAndBadCityThenShowOutlets() throws Exception {
        View form = payForm(2);
        type(form, R.id.city, "Ikeja");
        proceed(form);
        assertEquals("The state you provided is not valid. Please correct it before you retry.", ShadowToast.getTextOfLatestToast());

        Spinner states = (Spinner) form.findViewById(R.id.states);
        states.setSelection(AppUtils.indexOf(AppUtils.states.split(","), "LAGOS") + 1);
        // A digit in the city name is rejected.
        type(form, R.id.city, "1keja");
        proceed(form);
        assertEquals("The city you provided is not valid. Please correct it before you retry.", ShadowToast.getTextOfLatestToast());

        type(form, R.id.city, "Ikeja");
        proceed(form);
        final TextView outlets = (TextView) form.findViewById(R.id.outlet_result);
        // The outlet list arrives from the backend, so the test waits until the result view has
        // text.
        TestSupport.waitFor(() -> outlets.getText().length() > 0);
        assertTrue(outlets.getText().toString().startsWith("Sales outlets in Ikeja, LAGOS State:"));
        assertTrue(outlets.getText().toString().contains("Bright Pages Bookshop"));
    }

    @Test
    public void pinRejectsBadPinAndPhoneThenGetsRefusal() throws Exception {
        View form = tab(2);
        type(form, R.id.activation_pin, "ABC");
        type(form, R.id.phone_number, "08031234567");
        proceed(form);
        assertEquals("You provided an invalid PIN. Please check and retry.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.activation_pin, PIN);
        type(form, R.id.phone_number, "12345");
        proceed(form);
        assertEquals("You provided an invalid mobile number. Please correct it.", ShadowToast.getTextOfLatestToast());

        type(form, R.id.phone_number, "08031234567");
        proceed(form);
        waitForDialog("The PIN you provided is not valid.");
        assertTrue(dialogText().contains("Oops..."));
        // After the refusal the button reads "Proceed" again.
        assertEquals("Proceed", ((TextView) form.findViewById(R.id.proceed)).getText().toString());
    }

    @Test
    public void offlinePinSendsSmsAndAWrongKeyBySmsLeavesAppUnactivated() throws Exception {
        // No internet: every connection goes to a closed local port.
        ProxySelector.setDefault(new ProxySelector() {
            // Every connection is sent through an HTTP proxy on local port 9; connectFailed
            // ignores the failure, so the request fails and the app falls back to SMS.
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        View form = tab(2);
        type(form, R.id.activation_pin, PIN);
        type(form, R.id.phone_number, "08031234567");
        proceed(form);
        waitForDialog("send your request via SMS");
        clickDialog(android.R.id.button1);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The offline request goes by SMS to the support number.
        assertEquals("smsto:08000000003", sms.getDataString());
        assertEquals("ACTIVATE * EXP * " + AppSettings.productKey + " * " + PIN, sms.getStringExtra("sms_body"));

        // Simulates an incoming SMS broadcast carrying one PDU in the "pdus" extra.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[]{deliverPdu("08000000003", "Your activation key is " + WRONG_KEY)});
        screen.sendBroadcast(received);
        idle();
        assertTrue(dialogText().contains("You provided an invalid activation key."));
        // The wrong key arriving by SMS is not stored.
        assertNotEquals(WRONG_KEY, Preferences.getInstance().getActKey());
    }

    /** A GSM SMS-DELIVER PDU without SMSC, national sender number, UCS-2 text. */
    static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // This length byte counts digits, not bytes.
        pdu.write(sender.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count is padded with F: "08000000003" becomes "08000000003F", its first pair giving 0x80
        // and its last 0xF3.
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0);
        pdu.write(8);
        for (int i = 0; i < 7; i++) pdu.write(i < 6 ? 0x11 : 0);
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length is the UTF-16 byte count and is written as a single byte, so the text must
        // stay under 128 characters; "Your activation key is " plus the 12-character key is 35
        // characters, 70 bytes.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    @Test
    public void typedWrongActivationKeyShowsInvalidKeyDialog() {
        View form = tab(1);
        // Typed in lower case, the key is still refused and not stored.
        type(form, R.id.activation_key, WRONG_KEY.toLowerCase());
        proceed(form);
        assertTrue(dialogText().contains("You provided an invalid activation key."));
        assertNotEquals(WRONG_KEY, Preferences.getInstance().getActKey());
    }

    @Test
    public void termsShowProductKeyAndVersion() {
        String terms = ((TextView) tab(3).findViewById(R.id.terms)).getText().toString();
        assertTrue(AppSettings.productKey.length() > 0);
        assertTrue(terms.contains("Your product key (" + AppSettings.productKey + ")"));
        assertTrue(terms.contains("only in version " + AppSettings.productVersion + "."));
        // The product placeholders in the terms text have all been filled in.
        assertFalse(terms.contains("[Product"));
    }
}
