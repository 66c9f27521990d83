/*
 * Binds a list of ResultRecord values to RecyclerView rows. onCreateViewHolder inflates
 * result_row, and ResultHolder looks up its four text views once per row view. onBindViewHolder
 * then copies one record's already formatted strings into them. Score and total go through the
 * result_score string resource, and time goes through result_time.
 */
package com.qualera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.content.ResultRecord;

import java.util.List;

/**
 * One row per stored result: exam, date, score of total and time spent.
 */
public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultHolder> {

    /**
     * Held as given, not copied. Its size is the row count and its order is the row order, so
     * changes show only after the adapter is notified.
     */
    private List<ResultRecord> records;
    private Context context;

    public ResultAdapter(List<ResultRecord> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView adds the row itself.
        return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.result_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        ResultRecord record = records.get(position);
        holder.examBox.setText(record.exam);
        holder.dateBox.setText(record.date);
        // Score and total are passed as the strings the record read from its element, not as
        // numbers.
        holder.scoreBox.setText(context.getString(R.string.result_score, record.score, record.total));
        holder.timeBox.setText(context.getString(R.string.result_time, record.time));
    }

    public class ResultHolder extends RecyclerView.ViewHolder {
        public TextView examBox;
        public TextView dateBox;
        public TextView scoreBox;
        public TextView timeBox;

        public ResultHolder(View itemView) {
            super(itemView);
            // Looked up once here, so binding a recycled row only sets text.
            examBox = (TextView) itemView.findViewById(R.id.result_exam);
            dateBox = (TextView) itemView.findViewById(R.id.result_date);
            scoreBox = (TextView) itemView.findViewById(R.id.result_score);
            timeBox = (TextView) itemView.findViewById(R.id.result_time);
        }
    }
}
