/*
 * Builds the feedback and error-report dialogs and sends their contents to the report_url endpoint
 * through ApiClient, tagging each request with product and device identifiers read from
 * AppSettings. The free-feedback path sends a parameter map built by buildParams. The error-report
 * path sends an ampersand-joined query string built by buildLocationQuery. Invalid or incomplete
 * input reopens a freshly inflated dialog. On success the server's "message" field is toasted; on
 * failure showSendFailedDialog offers to send a text version by SMS instead.
 */
package com.qualera.gen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.gallatec.benten.wassce.R;

import java.util.HashMap;
import java.util.Map;

/**
 * User feedback dialogs and flows
 */
public class FeedbackDialogs {

    public static String pendingText = "";


    public enum ReportType {
        ERROR_REPORT,
        FEEDBACK
    }

    public static String buildLocationQuery(ReportType reportType, Context context) {
        Preferences prefs = Preferences.getInstance();
        // convert report type to corresponding string
        String reportTypeString = reportType.toString().toLowerCase();
        // A missing mobile number becomes an empty phone value rather than the text "null".
        String phone = prefs.getMobileNumber() == null ? "" : prefs.getMobileNumber();
        // Values are concatenated without URL encoding, and callers append their own fields after
        // a further '&'. ReportType.ERROR_REPORT yields location=error_report.
        return "location=" + reportTypeString + "&pk=" + AppSettings.productKey + "&ak=" + AppSettings.activationCode + "&pn="
                + AppSettings.productShortName + "&pv=" + AppSettings.productVersion + "&phone=" + phone + "&dv=" +
                AppSettings.deviceType + "&au=" + AppSettings.authorId;
    }

    /**
     * extras is read as alternating key/value pairs, e.g. ("name","N","msg","Hi") adds name=N and
     * msg=Hi. An odd count throws ArrayIndexOutOfBoundsException on the last key. An extra key
     * equal to a fixed one such as pk overwrites it, since HashMap keeps the last put.
     */
    public static Map<String, String> buildParams(String location, String... extras) {
        Map<String, String> map = new HashMap<>();
        map.put("location", location);
        map.put("pk", AppSettings.productKey);
        map.put("ak", AppSettings.activationCode);
        map.put("pn", AppSettings.productShortName);
        map.put("pv", AppSettings.productVersion);
        map.put("pfn", AppSettings.productName);
        map.put("au", AppSettings.authorId);
        map.put("dv", AppSettings.deviceType);
        for (int i = 0, l = extras.length; i < l; i = i + 2) map.put(extras[i], extras[i + 1]);
        return map;
    }

    public static void showFeedbackDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.feedback_name);
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.feedback_menu,
                null);
        Spinner feedbackTypeSpinner = (Spinner) layout.findViewById(R.id.feedback_type_box);
        // The selected label text itself, not its index, is sent as the type parameter.
        String[] options = "Commendation,Business,Error Report,Pricing,Others".split(",");
        feedbackTypeSpinner.setAdapter(AppUtils.createAdapter(context, options));
        feedbackTypeSpinner.setSelection(0);
        builder.setView(layout);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // read the form fields
                EditText editText = (EditText) layout.findViewById(R.id.name_box);
                String name = editText.getText().toString().trim();
                editText = (EditText) layout.findViewById(R.id.phone_box);
                String phone = editText.getText().toString().trim();
                editText = (EditText) layout.findViewById(R.id.email_box);
                String email = editText.getText().toString().trim();
                Spinner feedbackType = ((Spinner) layout.findViewById(R.id.feedback_type_box));
                String feedbackTypeString = feedbackType.getSelectedItem().toString();
                editText = (EditText) layout.findViewById(R.id.message_box);
                String message = editText.getText().toString().trim();
                // Phone and email are optional and validated only when non-empty; the message is
                // required. Each rejection calls showFeedbackDialog again, which inflates a new
                // layout, so text already typed is not carried over.
                if (phone.length() != 0 && !AppUtils.isValidPhone(phone)) {
                    Toast.makeText(context, "You provided an invalid mobile number. Please correct it.",
                            Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context); // show dialog again
                } else if (email.length() != 0 && !AppUtils.isValidEmail(email)) {
                    Toast.makeText(context, "You provided an invalid email address. Please correct it and retry.",
                            Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);  // show dialog again
                } else if (message.length() == 0) {
                    Toast.makeText(context, R.string.feedback_message_empty, Toast.LENGTH_LONG).show();
                    showFeedbackDialog(context);  // show dialog again

                } else {
                    String url = context.getString(R.string.report_url);
                    Map<String, String> params = buildParams(ReportType.FEEDBACK.toString().toLowerCase(), "name", name, "phone", phone, "email", email, "type", feedbackTypeString, "msg", message);
                    ApiClient.Callback callback = new ApiClient.Callback() {
                        @Override
                        public void onSuccess(String responseJson) {
                            // Gson parses the body into a plain HashMap through the raw class
                            // token; only its "message" entry is shown.
                            Map<String, String> responseMap = new Gson().fromJson(responseJson, new HashMap<String,
                                    String>().getClass());
                            Toast.makeText(context, responseMap.get("message"), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(String responseString) {
                            // The SMS fallback body is the message prefixed with "FEEDBACK*";
                            // name, phone, email and type are not included.
                            showSendFailedDialog(context, ("FEEDBACK*" + message));
                        }
                    };
                    ApiClient.sendRequest(context, Request.Method.POST, url, params, callback);
                }
            }
        });
        builder.show();
    }

    public static void showErrorReportDialog(final Context context, final String question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.where_is_the_error);
        // Holds one flag per error-location item, written by index in the listener below, so it
        // must be at least as long as R.array.error_locations.
        final boolean[] checked = new boolean[4];
        builder.setMultiChoiceItems(R.array.error_locations, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.continue_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sources = "";
                int errorSource = 0;
                // Checked indices become a dot-separated list, e.g. items 0 and 2 give "0.2"; an
                // empty result means nothing was ticked.
                for (boolean v : checked) {
                    String source = String.valueOf(errorSource);
                    if (v) sources += (sources.length() == 0 ? source : ("." + source));
                    errorSource++;
                }
                if (sources.length() == 0) {
                    // stay in error reporting until at least one error location is checked
                    showErrorReportDialog(context, question);
                } else {
                    // The SMS text is built before sending so the failure callback can use it
                    // without reading dialog state.
                    final String sms = String.format(context.getString(R.string.report_error_sms_format), AppSettings.productShortName, AppSettings.productVersion, sources,
                            question);
                    String url = context.getString(R.string.report_url);
                    String sendFeedbackQuery = buildLocationQuery(ReportType.ERROR_REPORT, context);
                    // Only question is Uri-encoded here. sources holds digits and dots, and name,
                    // phone, email and detail are always empty. The result goes out as a raw query
                    // through sendQueryRequest rather than as a map.
                    String params = sendFeedbackQuery + "&" + String.format("name=%s&phone=%s&email=%s&source=%s&detail=%s&question=%s",
                            "", "", "", sources, "", Uri.encode(question));
                    ApiClient.Callback callback = new ApiClient.Callback() {
                        @Override
                        public void onSuccess(String responseJson) {
                            Map<String, String> responseMap = new Gson().fromJson(responseJson,
                                    new HashMap<String, String>().getClass());
                            Toast.makeText(context, responseMap.get("message"), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(String responseString) {
                            showSendFailedDialog(context, sms);  // run if the question could not be sent
                        }
                    };
                    ApiClient.sendQueryRequest(context, Request.Method.POST, url, params, callback);
                }
            }
        });
        builder.show();
    }


    /**
     * Wraps an ACTION_SEND plain-text intent in a chooser titled by R.string.share_using, so the
     * user picks the target app.
     */
    public static void shareText(Context context, String message, String subject) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_using)));
    }

    public static void openAppPage(Context context) {
        ApiClient.openUrl(context, AppSettings.facebookUrl);
    }

    /**
     * Serves as the fallback for both send paths: Yes forwards message by SMS to
     * AppSettings.firstSmsNumber(), and No just dismisses.
     */
    private static void showSendFailedDialog(final Context context, final String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.oops);
        alert.setMessage(R.string.report_error_internet_failed);
        alert.setNegativeButton(R.string.no, null);
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SmsSender.send(context, message,
                        AppSettings.firstSmsNumber());
            }
        });
        alert.show();
    }
}
