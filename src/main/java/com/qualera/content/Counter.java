/*
 * Sums a finished Session's questions into per-subject and overall score, maximum mark and
 * seconds. The constructor walks session.questions in insertion order, so index i of the four
 * subject lists always refers to the same subject. toMap turns the totals, and optionally the
 * lists, into strings.
 */
package com.qualera.content;

import com.google.gson.internal.LinkedTreeMap;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Per subject score, mark and seconds spent of a finished session, with the totals.
 */
public class Counter {

    public List<String> subjectNames = new ArrayList<>();
    public List<Double> subjectScores = new ArrayList<>();
    public List<Double> subjectMarks = new ArrayList<>();
    public List<Integer> subjectTimes = new ArrayList<>();
    public double score = 0;
    public double mark = 0;
    public int time = 0;

    public Counter(Session session) {
        // A subject with no questions still gets an entry, with zeros.
        for (Map.Entry<String, List<Question>> entry : session.questions.entrySet()) {
            double subjectScore = 0, subjectMark = 0;
            int subjectTime = 0;
            for (Question question : entry.getValue()) {
                // Scores add up as doubles, so partial marks keep their fractions. For example,
                // scores 1, 0.5 and 1 against marks of 1 each give 2.5 of 3.0.
                subjectScore += question.score;
                subjectMark += question.maxScore;
                subjectTime += question.timeTaken;
            }
            subjectNames.add(entry.getKey());
            subjectScores.add(subjectScore);
            subjectMarks.add(subjectMark);
            subjectTimes.add(subjectTime);
            // Totals equal the sums of the subject lists. An empty session leaves them all at
            // zero.
            score += subjectScore;
            mark += subjectMark;
            time += subjectTime;
        }
    }

    /**
     * The totals, and with withSubjects the per-subject lists joined by separator, for example
     * subject_names "English,Biology" with subject_scores "3.0,2.0".
     */
    public LinkedTreeMap<String, String> toMap(boolean withSubjects, String separator) {
        // LinkedTreeMap keeps insertion order, so the totals come before the subject fields.
        LinkedTreeMap<String, String> map = new LinkedTreeMap<>();
        // String.valueOf on a double keeps the decimal point, so a score of 3 becomes "3.0", while
        // time stays whole seconds.
        map.put("total_score", String.valueOf(score));
        map.put("total_mark", String.valueOf(mark));
        map.put("total_time", String.valueOf(time));
        if (withSubjects) {
            map.put("subject_names", SpeechTimeUtils.joinArray(subjectNames.toArray(), separator));
            map.put("subject_scores", SpeechTimeUtils.joinArray(subjectScores.toArray(), separator));
            map.put("subject_marks", SpeechTimeUtils.joinArray(subjectMarks.toArray(), separator));
            map.put("subject_times", SpeechTimeUtils.joinArray(subjectTimes.toArray(), separator));
        }
        return map;
    }
}
