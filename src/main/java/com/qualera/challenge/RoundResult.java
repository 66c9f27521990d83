/*
 * Holds one round's result, both as the raw string map it was built from and as parsed numbers,
 * and posts that raw map to the server. The constructor reads fixed keys, with per-subject values
 * given as comma-separated lists. submit sends the raw map under "data" as
 * "competition_round_result" unless sent is already true. It records the outcome in sent and in
 * the raw map, saves the map back through ChallengeData on success, and then passes the reply to
 * the caller's callback.
 */
package com.qualera.challenge;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Preferences;
import com.qualera.gen.ProductKeyGenerator;
import com.qualera.gen.SpeechTimeUtils;

import java.util.HashMap;
import java.util.Map;

public class RoundResult {
    public LinkedTreeMap<String, String> rawData;

    public double score;
    public double totalMark;
    public int totalTime;

    public String[] subjectNames;
    public double[] subjectScores;
    public double[] subjectMarks;
    public int[] subjectTimes;

    public boolean sent;
    public String name;
    public String phone;
    public String network;
    public String gender;
    public String state;
    public int round;

    public RoundResult (LinkedTreeMap<String, String> result) {
        this.rawData = result;

        this.score = Double.valueOf(result.get("total_score"));
        this.totalMark = Double.valueOf(result.get("total_mark"));
        // total_time is parsed as a double and truncated, e.g. "125.8" gives 125.
        this.totalTime = Double.valueOf(result.get("total_time")).intValue();

        // Per-subject lists are split on commas and matched by index, e.g. "Maths,English" gives
        // two names, whose scores are subjectScores[0] and [1].
        this.subjectNames = result.get("subject_names").split(",");
        this.subjectScores = SpeechTimeUtils.stringsToDoubles(result.get("subject_scores").split(","));
        this.subjectMarks = SpeechTimeUtils.stringsToDoubles(result.get("subject_marks").split(","));
        this.subjectTimes = SpeechTimeUtils.parseInts(result.get("subject_times").split(","));

        // Boolean.valueOf yields true only for "true", ignoring case; a missing key gives false.
        this.sent = Boolean.valueOf(result.get("sent"));

        this.name = result.get("name");
        this.phone = result.get("phone");
        this.network = result.get("network");
        this.gender = result.get("gender");
        this.state = result.get("state");
        // Integer.valueOf throws NumberFormatException if "round" is missing or not an integer.
        this.round = Integer.valueOf(result.get("round"));
    }

    public void submit(final Context context, final ApiClient.Callback callback, final ChallengeData competition) {
        // When sent is already true, no request is made and the caller's callback is not called.
        if(sent) {}
        else {
            Map<String, String> params = FeedbackDialogs.buildParams(
                    "competition_round_result", "data",
                    AppSettings.gson.toJson(this.rawData)
            );
            ApiClient.Callback requestCallback = new ApiClient.Callback() {
                @Override
                public void onSuccess(String result) {
                    Map<String, String> informationData = AppSettings.gson.fromJson(result,
                            new HashMap<String, String>().getClass());
                    String flag = informationData.get("flag");
                    String message = informationData.get("message");

                    // sent becomes true only for a flag of "1"; writing it into rawData keeps the
                    // saved copy in step.
                    sent = flag.equals("1");
                    rawData.put("sent", String.valueOf(sent));
                    if (informationData.containsKey("pif")) {
                        if (informationData.get("pif").equals("1")) {
                            AppSettings.activated = false;
                            Preferences.getInstance().setString("pif", AppUtils.randomString(8));
                            AppSettings.productKey = ProductKeyGenerator.generateProductKey();
                        }
                    }

                    if (sent) {
                        // Saved under this round with "sent" set to "true", so a RoundResult
                        // rebuilt from the stored map will not post it again.
                        competition.saveResult(round, rawData);
                        AppUtils.showMessage(context, "Your result has been submitted online.", "Successful Submission");
                    } else {
                        AppUtils.showMessage(context, "Unable to submit your result online. \n\nPlease connect to the internet and try again.", "Failed Submission");
                    }

                    // The caller's onSuccess runs for both accepted and rejected replies;
                    // onFailure runs only when the request itself fails.
                    callback.onSuccess(result);
                }

                @Override
                public void onFailure(String message) {
                    AppUtils.showMessage(context, "No access to the internet.", "Oops...");
                    callback.onFailure("No access to the internet.");
                }
            };
            // The request uses the application context, while the dialogs use the context passed
            // in.
            ApiClient.sendRequest(AppController.getInstance().getApplicationContext(), Request.Method.POST,
                    "https://www.exam-service.example/mobile_query.php",
                    params,
                    requestCallback
            );
        }
    }
}
