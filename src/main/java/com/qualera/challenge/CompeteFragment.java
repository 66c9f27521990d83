/*
 * Shows a competition's rounds as an expandable list, with one child panel per round, built from
 * the challenge data that the hosting activity supplies. onAttach reads that data from the context
 * before onCreateView calls setupList, so the round count is known when the list is built.
 * Expanding a group collapses the group that was open before, which is tracked in the static
 * expandedGroup. The adapter starts a repeating refresh when it is created, and onDestroyView
 * stops it.
 */
package com.qualera.challenge;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.Callbacks;

import java.util.ArrayList;
import java.util.List;

public class CompeteFragment extends android.support.v4.app.Fragment {
    ChallengeData competition;
    RoundAdapter adapter = null;
    /**
     * Static, so the value outlives this fragment instance and is shared by every instance; -1
     * means no group is expanded.
     */
    static int expandedGroup = -1;

    private void setupList(View view) {
        final ExpandableListView expandableListView = view.findViewById(R.id.expandable_list_view);
        List<String> roundGroups = new ArrayList<String>();
        List<Integer> roundNumbers = new ArrayList<Integer>();

        // Rounds are numbered from 1 to competition.noCompetition inclusive, e.g. noCompetition 3
        // gives groups "Round 1" to "Round 3" with numbers 1, 2 and 3; a count of 0 gives an empty
        // list.
        for(int round = 1; round <= competition.noCompetition; round ++) {
            roundGroups.add("Round " + round);
            roundNumbers.add(round);
        }
        adapter = new RoundAdapter(getActivity(), roundGroups, roundNumbers, competition);
        expandableListView.setAdapter(adapter);
        // Keep only one round expanded at a time
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // If group 2 is expanded while group 0 is open, group 0 is collapsed first; the
                // first expansion, or expanding the same group again, collapses nothing.
                if(expandedGroup != -1 && groupPosition != expandedGroup) {
                    expandableListView.collapseGroup(expandedGroup);
                }
                expandedGroup = groupPosition;
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if(expandedGroup == groupPosition) {
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_challenge_compete, container, false);
        setupList(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // Callbacks.ProductProvider.
        competition = ((Callbacks.ProductProvider) context).getChallengeData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stops the adapter's one-second timer so it no longer writes into views of the destroyed
        // layout.
        adapter.stopRefresh();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
