/*
 * Lists lessons in a RecyclerView and turns a tap into a practice session. startPractice records
 * the lesson in ViewState, fetches the questions grouped by subject, sizes the time limit from the
 * question total, puts a new Session in ViewState.currentSession and opens ExamActivity, which
 * reads that field. When the session reports its Counter, the listener saves it as a result
 * record.
 */
package com.qualera.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatec.benten.wassce.R;
import com.gallatec.qualera.ExamActivity;
import com.qualera.content.Counter;
import com.qualera.content.Lesson;
import com.qualera.content.Question;
import com.qualera.content.ResultRecord;
import com.qualera.content.Session;
import com.qualera.gen.AppSettings;
import com.qualera.gen.ViewState;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * One row per lesson and mode. A tap opens a practice exam over that mode's questions.
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamHolder> {

    /**
     * With 25 questions a session gets 25 × 60 = 1500 seconds.
     */
    public static final int secondsPerQuestion = 60;

    private List<Lesson> lessons;
    private Context context;

    public ExamAdapter(List<Lesson> lessons, Context context) {
        this.lessons = lessons;
        this.context = context;
    }

    public static String modeName(Context context, Lesson lesson) {
        // Mode 1 is named objective; any other value is named theory.
        return context.getString(lesson.mode == 1 ? R.string.mode_objective : R.string.mode_theory);
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public ExamHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExamHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.exam_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ExamHolder holder, int position) {
        final Lesson lesson = lessons.get(position);
        holder.nameBox.setText(lesson.name);
        holder.modeBox.setText(modeName(context, lesson));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPractice(lesson);
            }
        });
    }

    /**
     * The settings' objective or theory count caps the questions per subject. The result is
     * stored when the exam is submitted.
     */
    private void startPractice(Lesson lesson) {
        ViewState.currentLesson = lesson;
        int count = Integer.valueOf(lesson.mode == 1 ? AppSettings.objectiveQuestionCount : AppSettings.theoryQuestionCount);
        // The toast only warns; practice still starts when the app is not activated.
        if (!AppSettings.isActivated()) {
            Toast.makeText(context, AppSettings.notActivatedPracticeMsg, Toast.LENGTH_LONG).show();
        }
        LinkedHashMap<String, List<Question>> questions = lesson.questions(lesson.mode, count);
        // Example: two subjects with 10 and 15 questions give a total of 25, so 1500 seconds.
        int total = 0;
        for (List<Question> subjectQuestions : questions.values()) {
            total += subjectQuestions.size();
        }
        final String name = lesson.name + " (" + modeName(context, lesson) + ")";
        // Saving uses the application context, which outlives the screen that started the exam.
        final Context appContext = context.getApplicationContext();
        ViewState.currentSession = new Session(questions, name, total * secondsPerQuestion, new Session.ResultListener() {
            @Override
            public void onResult(Counter counter) {
                AppSettings.saveResult(appContext, ResultRecord.toXml(name, counter));
            }
        });
        ViewState.clearAnswerCache();
        context.startActivity(new Intent(context, ExamActivity.class));
    }

    public class ExamHolder extends RecyclerView.ViewHolder {
        public TextView nameBox;
        public TextView modeBox;

        public ExamHolder(View itemView) {
            super(itemView);
            nameBox = (TextView) itemView.findViewById(R.id.exam_name);
            modeBox = (TextView) itemView.findViewById(R.id.exam_mode);
        }
    }
}
