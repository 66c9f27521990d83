/*
 * Lists one scoreboard row per challenge round, pairing each round's start time with the rank
 * recorded for it. onAttach takes the shared ChallengeData from the host activity, and
 * onCreateView then fills the list from it, so attaching must come first.
 */
package com.qualera.challenge;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.Callbacks;

public class ChallengeScoreboardFragment extends Fragment {
    ChallengeData session;

    private void populateScoreboard(View view){
        final ListView listView = (ListView) view.findViewById(R.id.list_view);

        // Rounds are numbered from 1, so array slot i holds round i + 1.
        final String[] dates = new String[session.noCompetition];
        final String[] ranks = new String[session.noCompetition];

        final QuestionBank scoreboard = new QuestionBank(session.loadScoreboard(), session.loadRanks());
        for (int i =0; i < session.noCompetition; i++){
            // The pattern uses hh with a, so times show in 12-hour form with an AM/PM marker.
            dates[i] = session.getStartTime(i+1).toString("yyyy/MM/dd hh:mm a");
            // QuestionBank serves here as a lookup keyed by round number; a round without an entry
            // shows "-".
            ranks[i] = scoreboard.hasQuestion(i+1) ? scoreboard.getAnswer(i+1) : "-";
        }

        final ScoreboardRoundAdapter adapter = new ScoreboardRoundAdapter(getActivity(), dates, ranks, session);
        listView.setAdapter(adapter);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_challenge_scoreboard, container, false);
        populateScoreboard(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final Callbacks.ProductProvider activity = (Callbacks.ProductProvider) context;
        session = activity.getChallengeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
