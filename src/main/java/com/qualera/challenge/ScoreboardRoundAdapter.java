/*
 * Lists challenge rounds in a ListView and sends a tapped round to its scoreboard, a timing
 * message or a download offer. getView builds each row from the parallel dates and ranks arrays
 * and tags the row with its round number, and the click handler passes that round to showRound.
 * showRound opens ChallengeScoreboardActivity when the QuestionBank built from the competition's
 * stored scoreboard and ranks holds the round. Otherwise it may offer downloadScoreboard, whose
 * success callback replaces the bank's answers and questions, saves both through the competition
 * and calls showRound again. The isDownloading flag is shared by all rows and blocks a second
 * request until the first returns.
 */
package com.qualera.challenge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.qualera.gen.ApiClient;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Preferences;
import com.qualera.gen.ProductKeyGenerator;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.format.DateTimeFormat;

/**
 * List of scoreboard rows, one per round. dates and ranks are parallel arrays indexed by position,
 * and position 0 is round 1.
 */
public class ScoreboardRoundAdapter extends ArrayAdapter<String> {
    /**
     * The same context the superclass holds. getView inflates with it, while the other methods use
     * getContext().
     */
    Context context;
    String[] dates;
    String[] ranks;
    /**
     * Set from sending a request until either callback runs. Clicks and Volley callbacks both run
     * on the main thread, so the flag has no lock.
     */
    boolean isDownloading = false;

    /**
     * Source of each round's timing, and the storage that loads and saves the scoreboard and
     * ranks.
     */
    ChallengeData competition;
    /**
     * answers receives a download's rank_data and questions its board_data. showRound looks both
     * up by the 1-based round.
     */
    QuestionBank scoreboard;

    public ScoreboardRoundAdapter(Context context, String[] dates, String[] ranks, ChallengeData competition) {
        // The superclass gets no list, so it would report zero rows. getCount is overridden below
        // for that reason.
        super(context, R.layout.challenge_scoreboard_list_view);
        this.context = context;
        this.dates = dates;
        this.ranks = ranks;
        this.competition = competition;

        // Scoreboard and ranking names are read once here. A successful download replaces them in
        // place.
        this.scoreboard = new QuestionBank(competition.loadScoreboard(), competition.loadRanks());
    }


    @Override
    public int getCount() {
        // Row count follows dates, so ranks must hold at least as many entries.
        return dates.length;
    }

    /**
     * Branches are checked in order: stored scoreboard data first, then a round not yet begun,
     * then a closed round (which offers a download), and otherwise a round still running. Once
     * data for a round is stored, timing no longer decides what is shown.
     */
    private void showRound(final int round) {
        // Formatted once for both waiting messages, in Joda's short date-time style for the
        // default locale.
        String endTime = competition.getEndTime(round).toString(DateTimeFormat.shortDateTime());
        if (scoreboard.hasQuestion(round)) {
            Intent intent = new Intent(getContext(), ChallengeScoreboardActivity.class);
            // The round goes in as a string extra, so the activity must read it with
            // getStringExtra.
            intent.putExtra("round", String.valueOf(round));

            // rank_data is passed as is, while the board data is serialized to JSON for the
            // activity.
            intent.putExtra("rank_data", scoreboard.getAnswer(round));
            intent.putExtra("data", AppSettings.gson.toJson(scoreboard.getQuestion(round)));
            getContext().startActivity(intent);
        } else if(competition.hasNotStarted(round)) {
            String message = String.format("This round has not commenced. Check back after %s.", endTime);
            AppUtils.showMessage(getContext(), message, "Scoreboard");
        }
        else if(!competition.isActive(round) && !competition.isAcceptingResults(round)) {
            String message = "Please download the scoreboard data. Access to the internet is required.";
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message);
            builder.setTitle("Scoreboard");
            // The download is tied to the round captured here, not to the row's current tag.
            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadScoreboard(round);
                }
            });
            // Cancel only closes the dialog, and nothing is requested.
            builder.setNegativeButton("Cancel", null);
            builder.show();
        }
        else {
            String message = String.format("The challenge is ongoing. Check back after %s.", endTime);
            AppUtils.showMessage(getContext(), message, "Scoreboard");
        }
    }

    private void downloadScoreboard(final int round) {
        // Only one download runs at a time. The flag is cleared in both callbacks.
        if(isDownloading) {
            Toast.makeText(getContext(), "Download in progress. Please wait.", Toast.LENGTH_SHORT).show();
        } else {
            isDownloading = true;
            // Asks for the competition_scoreboard query, with the round number sent as a string
            // field.
            Map<String, String> params = FeedbackDialogs.buildParams(
                    "competition_scoreboard", "round", String.valueOf(round)
            );
            ApiClient.Callback callback = new ApiClient.Callback() {
                @Override
                public void onSuccess(String result) {
                    // Cleared before parsing, so a response that fails to parse still lets a later
                    // download start.
                    isDownloading = false;

                    // Type arguments are erased, so this is the same as asking Gson for
                    // HashMap.class.
                    Map<String, String> informationData = AppSettings.gson.fromJson(result,
                            new HashMap<String, String>().getClass());
                    String flag = informationData.get("flag");
                    String message = informationData.get("message");

                    // A pif value of "1" clears activation, stores a new random eight-character
                    // pif and regenerates the product key.
                    if (informationData.containsKey("pif")) {
                        if (informationData.get("pif").equals("1")) {
                            AppSettings.activated = false;
                            Preferences.getInstance().setString("pif", AppUtils.randomString(8));
                            AppSettings.productKey = ProductKeyGenerator.generateProductKey();
                        }
                    }

                    // flag must be present in the response. "0" means the server refused, and
                    // message says why.
                    if (flag.equals("0")) {
                        AppUtils.showMessage(getContext(), message, "Oops...");
                    } else {
                        // Deserializing into the runtime class of the current fields requires
                        // answers and questions to be non-null beforehand.
                        scoreboard.answers = AppSettings.gson.fromJson(informationData.get("rank_data"), scoreboard.answers.getClass());
                        scoreboard.questions = AppSettings.gson.fromJson(informationData.get("board_data"), scoreboard.questions.getClass());

                        // Both are saved before showRound runs again, so storage matches what it
                        // reads.
                        competition.saveRanks(scoreboard.answers);
                        competition.saveScoreboard(scoreboard.questions);
                        // Runs the branch checks again. If board_data held this round, the first
                        // branch now opens the scoreboard activity.
                        showRound(round);
                    }
                }

                @Override
                public void onFailure(String message) {
                    isDownloading = false;
                    // Volley's message is not shown. Every failure is reported as having no
                    // internet access.
                    AppUtils.showMessage(getContext(), "No access to the internet.", "Oops...");
                }
            };
            // The request is only queued, and this method returns at once.
            ApiClient.sendRequest(getContext(), Request.Method.POST,
                    "https://www.exam-service.example/mobile_query.php",
                    params,
                    callback
            );
            // Shown at once while the request runs. The outcome arrives through the callback.
            Toast.makeText(getContext(), "Download in progress. Please wait.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its inflated layout. Only its texts, tag and listener are reset
        // below.
        if(view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.challenge_scoreboard_list_view, parent, false);
        }
        TextView roundTextView = view.findViewById(R.id.round_box);
        TextView rankTextView = view.findViewById(R.id.rank_box);
        TextView dateTextView = view.findViewById(R.id.date_box);

        roundTextView.setText("Round " + (position + 1));
        // The rank is shown as stored. For example, ranks[0] of "5" shows "Rank: 5" on the Round 1
        // row.
        rankTextView.setText("Rank: " + ranks[position]);
        dateTextView.setText(dates[position]);
        // The tag holds the 1-based round, e.g. position 2 gives round 3. The click handler reads
        // it back from the recycled row view.
        view.setTag(position + 1);
        // A new listener replaces the old one on every call, so a recycled view never keeps a
        // stale handler.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Integer tag is unboxed when it is passed to showRound.
                final Integer round = (Integer) view.getTag();
                showRound(round);
            }
        });
        return view;
    }
}
