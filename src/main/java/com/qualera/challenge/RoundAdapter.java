/*
 * Backs the compete screen's expandable list, where each round is a group with a single child
 * panel showing its date, time, status, result and a compete button. Expanding a group sets
 * selectedRound; getChildView binds the panel and records it in roundViews; a RepeatingTask
 * started in the constructor calls refreshStatus every 1000 ms to bring that panel in line with
 * the round's schedule. The button either resubmits a stored result or asks the server to confirm
 * the round may start. On a "1" flag, startExam creates an exam session and opens ExamActivity,
 * and the session's result is saved locally and then submitted. isProcessing turns away a second
 * request while one is outstanding.
 */
package com.qualera.challenge;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.ExamActivity;
import com.qualera.content.Counter;
import com.qualera.content.DataStore;
import com.qualera.content.Session;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Preferences;
import com.qualera.gen.ProductKeyGenerator;
import com.qualera.gen.RepeatingTask;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.gen.ViewState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.DateTimeFormat;

public class RoundAdapter extends BaseExpandableListAdapter {
    Context context;
    ChallengeData competition;
    List<String> groups;
    List<Integer> roundNumbers;
    /**
     * Panel last bound for each 1-based round number; refreshStatus and updateResult find the
     * selected round's views here.
     */
    Map<Integer, View> roundViews;

    /**
     * 1-based round of the last expanded group; it stays 0 until onGroupExpanded first runs, and
     * while it is 0 refreshStatus does nothing.
     */
    int selectedRound = 0;
    /**
     * Parsed result for selectedRound, set by bindRound or after an exam; updateResult reads
     * score, totalMark and totalTime from it.
     */
    RoundResult result = null;
    /**
     * Set true just before a network request and cleared by that request's callbacks; compete
     * checks it to refuse overlapping requests.
     */
    boolean isProcessing = false;
    RepeatingTask refreshTimer;

    public RoundAdapter(Context context, List<String> roundGroups, List<Integer> roundNumbers, ChallengeData competition) {
        this.context = context;
        this.groups = roundGroups;
        this.competition = competition;
        this.roundNumbers = roundNumbers;

        this.roundViews = new HashMap<Integer, View>();
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        };
        // The task runs from construction until stopRefresh, so the owner must call stopRefresh
        // when the list goes away.
        refreshTimer = new RepeatingTask(refreshTask, 1000);
        refreshTimer.start();
    }

    private void startExam(int round) {
        // competition.competition is a zero-based list of round JSON strings, so round 1 reads
        // index 0; RoundData keeps only the questions of selectedSubjects.
        RoundData roundData = new RoundData(competition.competition.get(round - 1), competition.selectedSubjects);
        Session.ResultListener callback = new Session.ResultListener() {
            @Override
            public void onResult(Counter counter) {
                // Adds "sent" as false plus the profile fields and the round to the counter's map;
                // saving before submitting keeps the result on the device even if submission
                // fails.
                LinkedTreeMap<String, String> resultMap = counter.toMap(true, ",");
                resultMap.put("sent", String.valueOf(false));
                resultMap.put("name", competition.name);
                resultMap.put("phone", competition.phone);
                resultMap.put("network", competition.network);
                resultMap.put("gender", competition.gender);
                resultMap.put("state", competition.state);
                resultMap.put("round", String.valueOf(selectedRound));

                competition.saveResult(selectedRound, resultMap);
                result = new RoundResult(resultMap);
                submitResult();
            }
        };
        // The session's time limit is competition.remainingSeconds(round), not a fixed length; it
        // is stored in ViewState.currentSession before ExamActivity is launched.
        ViewState.currentSession = DataStore.getInstance().getActive().sessions.create(
                roundData.questions,
                competition.name,
                competition.remainingSeconds(round),
                callback
        );
        ViewState.clearAnswerCache();

        Intent intent = new Intent(context, ExamActivity.class);
        context.startActivity(intent);
    }

    private void bindRound(View view, int round) {
        // The stored result is looked up by the string form of selectedRound; a matching entry is
        // parsed into result, and otherwise result is reset to null.
        Map<String, LinkedTreeMap<String, String>> resultSet = competition.loadResults();
        if (resultSet.containsKey(String.valueOf(selectedRound))) {
            LinkedTreeMap<String, String> rawResult = resultSet.get(String.valueOf(selectedRound));
            result = new RoundResult(rawResult);
        }
        else {
            result = null;
        }

        DateTime dateTime = competition.getStartTime(round);
        final TextView dateTextView = view.findViewById(R.id.date);
        final TextView timeTextView = view.findViewById(R.id.time);
        TextView statusTextView = view.findViewById(R.id.status);
        TextView resultTextView = view.findViewById(R.id.result);
        Button competeButton = view.findViewById(R.id.compete_button);
        competeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compete();
            }
        });

        // Formats the start time in local time with Joda's long date style and a 12-hour clock,
        // e.g. "07:30 PM"; status and result are left blank until the next refresh tick fills
        // them.
        LocalDateTime localDateTime = dateTime.toLocalDateTime();
        dateTextView.setText(localDateTime.toString(DateTimeFormat.longDate()));
        timeTextView.setText(localDateTime.toString("hh:mm a"));
        statusTextView.setText("");
        resultTextView.setText("-");
    }

    private void compete() {
        // Resubmission path: if a result is stored, the round is not finished and results are
        // still accepted, the button sends the stored result again instead of starting a new
        // attempt.
        if(competition.hasResult(selectedRound) && !competition.isFinished(selectedRound) && competition.isAcceptingResults(selectedRound)) {
            if(!isProcessing) {
                submitResult();
            } else {
                Toast.makeText(context,"Processing in progress...", Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Starting a new attempt requires a complete profile.
            if (!competition.isProfileComplete()) {
                AppUtils.showMessage(context, "You have not registered for the competition.", "Not Registered");
            } else {
                if (isProcessing) {
                    Toast.makeText(context,"Processing in progress...", Toast.LENGTH_LONG).show();
                } else {
                    Map<String, String> competitionData = competition.toProfileMap();
                    competitionData.put("round", String.valueOf(selectedRound));
                    // timeline is zero-based, so round 3 sends timeline[2].
                    competitionData.put("timeline", String.valueOf(competition.timeline[selectedRound - 1]));
                    // The profile map, with round and timeline added, is serialized to JSON and
                    // sent under "data" with the "competition_round_start" request.
                    Map<String, String> params = FeedbackDialogs.buildParams(
                            "competition_round_start", "data",
                            AppSettings.gson.toJson(competitionData)
                    );
                    ApiClient.Callback callback = new ApiClient.Callback() {
                        @Override
                        public void onSuccess(String result) {
                            // Cleared first, so later taps work whatever the reply says.
                            isProcessing = false;
                            Map<String, String> informationData = AppSettings.gson.fromJson(result,
                                    new HashMap<String, String>().getClass());

                            if (informationData.containsKey("pif")) {
                                if (informationData.get("pif").equals("1")) {
                                    AppSettings.activated = false;
                                    Preferences.getInstance().setString("pif", AppUtils.randomString(8));
                                    AppSettings.productKey = ProductKeyGenerator.generateProductKey();
                                }
                            }

                            // Only a flag of "1" starts the exam; any other value shows the
                            // server's message.
                            if (informationData.get("flag").equals("1")) {
                                startExam(selectedRound);
                            } else {
                                AppUtils.showMessage(context, informationData.get("message"), "Oops...");
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            isProcessing = false;
                            String text = "It seems you do not have access to the internet. " +
                                    "Access to the internet is required to confirm that your system time is correct " +
                                    "and that you are starting at the scheduled time. " +
                                    "You can disconnect from the internet once the test commences. \n\n" +
                                    "Please connect to the internet and try again.";
                            AppUtils.showMessage(context, text, "Oops...");
                        }
                    };
                    // Set before sendRequest, so a tap during the request gets the "Processing"
                    // toast instead of a second request.
                    isProcessing = true;
                    ApiClient.sendRequest(context, Request.Method.POST,
                            "https://www.exam-service.example/mobile_query.php",
                            params,
                            callback
                    );
                }
            }
        }
    }

    /**
     * Requires result to be non-null; the callbacks clear isProcessing on both success and
     * failure. The toast appears at once because submit returns before the reply arrives.
     */
    private void submitResult() {
        isProcessing = true;
        ApiClient.Callback callback = new ApiClient.Callback() {
            @Override
            public void onSuccess(String result) {
                isProcessing = false;
            }

            @Override
            public void onFailure(String message) {
                isProcessing = false;
            }
        };
        result.submit(context, callback, competition);
        Toast.makeText(context,"PROCESSING...", Toast.LENGTH_LONG).show();
    }

    // Called every second to update the expanded round's status and button
    private void refreshStatus() {
        // Nothing to refresh until the selected round has been bound through getChildView.
        if(selectedRound == 0 || !roundViews.containsKey(selectedRound)) {
            return;
        }
        final View view = roundViews.get(selectedRound);
        final TextView statusTextView = view.findViewById(R.id.status);
        final TextView resultTextView = view.findViewById(R.id.result);
        final Button competeButton = view.findViewById(R.id.compete_button);
        DateTime startDateTime = competition.getStartTime(selectedRound);
        // Picks one of three states from the schedule: not started shows a disabled countdown,
        // active shows the time left, and anything else shows "Ended".
        if(competition.hasNotStarted(selectedRound)) {
            statusTextView.setText("Pending");
            competeButton.setEnabled(false);
            competeButton.setVisibility(View.VISIBLE);
            resultTextView.setText("-");

            // Counts down from now to the start, e.g. a start 90 seconds away gives a Duration of
            // 90000 ms for AppUtils.formatDuration.
            Duration duration = new Duration(DateTime.now(), startDateTime);
            competeButton.setText(String.format("Compete in %s ", AppUtils.formatDuration(duration)));
        }
        else if(competition.isActive(selectedRound)) {
            // Time left is competition.duration minus the whole seconds elapsed since the start,
            // e.g. a duration of 3600 with 125400 ms elapsed gives 3600 - 125 = 3475 seconds;
            // integer division drops the partial second.
            Period period = new Period(startDateTime, DateTime.now(), PeriodType.millis());
            statusTextView.setText("On Going" + String.format(" (%s: %s)", "Time Left",
                    SpeechTimeUtils.formatClock(competition.duration - period.getMillis() / 1000)));

            // During an active round the button offers a start only while no result exists; once
            // one does, updateResult controls the button.
            if(!competition.hasResult(selectedRound)) {
                competeButton.setEnabled(true);
                competeButton.setVisibility(View.VISIBLE);
                competeButton.setText("Compete Now");
            } else {
                updateResult();
            }
        }
        else {
            statusTextView.setText("Ended");
            // An ended round with no result hides the button, and updateResult then shows "-".
            if(!competition.hasResult(selectedRound)) {
                competeButton.setEnabled(false);
                competeButton.setVisibility(View.GONE);
            }
            updateResult();
        }
    }

    /**
     * Relies on result having been set whenever competition.hasResult is true for selectedRound.
     */
    private void updateResult() {
        final View view = roundViews.get(selectedRound);
        final TextView resultTextView = view.findViewById(R.id.result);
        final Button competeButton = view.findViewById(R.id.compete_button);
        if(!competition.hasResult(selectedRound)) {
            resultTextView.setText("-");
        } else {
            String resultText = String.format(
                    "Score: %s/%s \n Time Spent: %s", result.score, result.totalMark, SpeechTimeUtils.formatClock(result.totalTime)
            );
            // Compares the text before setting it, so the once-a-second refresh does not reset an
            // unchanged view.
            if(!resultText.equals(resultTextView.getText())) {
                resultTextView.setText(resultText);
            }
            if(competition.isFinished(selectedRound)) {
                competeButton.setVisibility(View.GONE);
            } else {
                if(competition.isAcceptingResults(selectedRound)) {
                    // The label carries the time until submissions close, formatted by
                    // SpeechTimeUtils.formatClock from competition.secondsUntilClose.
                    String text = "Submit Result Now" + String.format(" (%s)", SpeechTimeUtils.formatClock(competition.secondsUntilClose(selectedRound)));
                    if(!text.equals(competeButton.getText())) {
                        competeButton.setText(text);
                    }
                    competeButton.setVisibility(View.VISIBLE);
                    competeButton.setEnabled(true);
                }
                else {
                    competeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    public void stopRefresh() {
        refreshTimer.stop();
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child panels carry no data of their own; each is bound straight from competition in
        // getChildView.
        return "";
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View child = convertView;
        // Group positions are 0-based and rounds are 1-based, so position 0 is round 1.
        int round = groupPosition + 1;

        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (child == null) {
            child = infalInflater.inflate(R.layout.competition_round, parent, false);
        }

        // Registers the panel under the round it now shows, so a recycled view is found under its
        // new round.
        roundViews.put(round, child);
        bindRound(child, round);

        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each round has exactly one child, its detail panel.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View row = convertView;
        String p = getGroup(groupPosition).toString();
        if (row == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = infalInflater.inflate(R.layout.expandable_view_competition_round, null);
        }
        TextView tv = row.findViewById(R.id.title);
        tv.setText(p);
        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Expanding group 0 selects round 1; onGroupCollapsed leaves selectedRound unchanged, so
        // refreshing goes on for that round's panel after collapse.
        selectedRound = groupPosition + 1;
        super.onGroupExpanded(groupPosition);
    }
}
