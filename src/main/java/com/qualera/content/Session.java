/*
 * Holds the questions of one sitting, grouped by subject, with lookups across groups and a submit
 * step that scores them through Counter. The insertion order of the public questions map sets both
 * the order of all() and the subject order in the Counter.
 */
package com.qualera.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An exam in progress: the questions of each subject, the exam name and the seconds allowed.
 */
public class Session {

    public interface ResultListener {
        void onResult(Counter c);
    }

    public LinkedHashMap<String, List<Question>> questions;
    public String name;
    public int seconds;
    public ResultListener listener;

    public Session(LinkedHashMap<String, List<Question>> questions, String name, int seconds, ResultListener listener) {
        this.questions = questions;
        this.name = name;
        this.seconds = seconds;
        this.listener = listener;
    }

    /**
     * All questions, subject after subject.
     */
    public List<Question> all() {
        List<Question> list = new ArrayList<>();
        for (List<Question> subjectQuestions : questions.values()) {
            list.addAll(subjectQuestions);
        }
        return list;
    }

    public String subjectOf(Question question) {
        for (Map.Entry<String, List<Question>> entry : questions.entrySet()) {
            // List.contains relies on Question's equals. A question listed under two subjects
            // reports the first.
            if (entry.getValue().contains(question)) {
                return entry.getKey();
            }
        }
        // Empty string when the question belongs to no subject.
        return "";
    }

    /**
     * Counts the answers and hands them to the listener, if there is one.
     */
    public Counter submit() {
        // Each call counts afresh from the questions' current scores and times, so submitting
        // twice notifies the listener twice.
        Counter counter = new Counter(this);
        if (listener != null) {
            listener.onResult(counter);
        }
        return counter;
    }
}
