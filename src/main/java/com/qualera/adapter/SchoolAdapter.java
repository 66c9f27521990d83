/*
 * Shows programmes as RecyclerView rows and opens a details dialog when one is tapped.
 * onBindViewHolder fills the holder's three text views from one Programme and attaches a click
 * listener that captures that programme. showDetails stacks the programme's choice view above its
 * web view in a vertical LinearLayout and shows the stack in an AlertDialog titled by
 * getDescription. The adapter's context is used for both strings and dialogs, so it must be a
 * context that can show a dialog.
 */
package com.qualera.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.institution.Programme;

import java.util.List;

/**
 * One row per programme: its institution, its name and its number of applicants. A tap shows the
 * programme's choice chart and requirements.
 */
public class SchoolAdapter extends RecyclerView.Adapter<SchoolAdapter.SchoolHolder> {

    private Context context;
    private List<Programme> programmes;

    public SchoolAdapter(List<Programme> programmes, Context context) {
        this.programmes = programmes;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return programmes.size();
    }

    @Override
    public SchoolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.school_adviser_item, parent, false);
        return new SchoolHolder(view);
    }

    @Override
    public void onBindViewHolder(SchoolHolder holder, int position) {
        // final so the click listener below can capture the programme at this position. A recycled
        // holder gets a new listener on each bind, which replaces the old one.
        final Programme programme = programmes.get(position);
        holder.institutionBox.setText(programme.institution.name);
        holder.programmeBox.setText(programme.name);
        // The count is formatted by SpeechTimeUtils.formatWithCommas before it fills the
        // school_applicants string.
        holder.applicantsBox.setText(context.getString(R.string.school_applicants,
                SpeechTimeUtils.formatWithCommas(programme.applicants)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDetails(programme);
            }
        });
    }

    /**
     * Builds the dialog content afresh on every tap, so the views from createChoiceView and
     * createWebView belong to one dialog only.
     */
    private void showDetails(Programme programme) {
        LinearLayout details = new LinearLayout(context);
        details.setOrientation(LinearLayout.VERTICAL);
        // Added in this order, the choice chart sits above the web view.
        details.addView(programme.createChoiceView(context));
        details.addView(programme.createWebView(context));
        // The close button has no listener. AlertDialog still dismisses itself when the button is
        // pressed.
        new AlertDialog.Builder(context)
                .setTitle(programme.getDescription())
                .setView(details)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    public class SchoolHolder extends RecyclerView.ViewHolder {
        public TextView institutionBox;
        public TextView programmeBox;
        public TextView applicantsBox;

        public SchoolHolder(View itemView) {
            super(itemView);
            institutionBox = (TextView) itemView.findViewById(R.id.school_institution);
            programmeBox = (TextView) itemView.findViewById(R.id.school_programme);
            applicantsBox = (TextView) itemView.findViewById(R.id.school_applicants);
        }
    }
}
