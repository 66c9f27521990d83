/*
 * Feeds ScoreboardRow objects into a RecyclerView. onCreateViewHolder inflates the item layout
 * into a ScoreboardHolder, and onBindViewHolder writes a row's rank and four of its cells into
 * that holder's text views. Each holder remembers the row it currently shows, so tapping the item
 * shares that row's full text through FeedbackDialogs.shareText.
 */
package com.qualera.challenge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.FeedbackDialogs;

import java.util.ArrayList;
import java.util.List;

public class ScoreboardAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The constructor stores the caller's list as is, so later changes to it appear only after the
     * adapter is notified.
     */
    private List<ScoreboardRow> rows = new ArrayList<>();

    public ScoreboardAdapter(List<ScoreboardRow> rows, Context context) {
        this.rows = rows;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public ScoreboardHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.challenge_scoreboard_recycler_item, parent, false);
        ScoreboardHolder viewHolder = new ScoreboardHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ScoreboardHolder) holder, position);
    }

    /**
     * The boxes show the cells at zero-based indexes 1 to 4, so the cell at index 0 appears only
     * in the shared text. A missing cell shows as ": ".
     */
    public void bindHolder(ScoreboardHolder holder, int position) {
        ScoreboardRow row = rows.get(position);
        holder.rankBox.setText(row.rank);
        holder.item1Box.setText(row.getCellText(1));
        holder.item2Box.setText(row.getCellText(2));
        holder.item3Box.setText(row.getCellText(3));
        holder.item4Box.setText(row.getCellText(4));
        holder.row = row;
        holder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class ScoreboardHolder extends RecyclerView.ViewHolder {
        public TextView rankBox;
        public TextView item1Box;
        public TextView item2Box;
        public TextView item3Box;
        public TextView item4Box;
        public View clickLayout = null;
        public int position = 0;
        public ScoreboardRow row;

        public ScoreboardHolder(View itemView) {
            super(itemView);
            clickLayout = itemView.findViewById(R.id.click_layout);
            rankBox = (TextView) itemView.findViewById(R.id.rank_box);
            item1Box = (TextView) itemView.findViewById(R.id.item1_box);
            item2Box = (TextView) itemView.findViewById(R.id.item2_box);
            item3Box = (TextView) itemView.findViewById(R.id.item3_box);
            item4Box = (TextView) itemView.findViewById(R.id.item4_box);

            // The listener is set once per holder but reads the row field at click time, so after
            // recycling it shares whatever row was bound last.
            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedbackDialogs.shareText(v.getContext(), row.toText(), "Scoreboard");
                }
            });
        }
    }
}
