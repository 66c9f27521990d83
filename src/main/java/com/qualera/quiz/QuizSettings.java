/*
 * Starts with every question of the subject and topic ALL; setTopic and setQuestionCount narrow
 * what select returns.
 */
package com.qualera.quiz;

import com.qualera.content.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * A subject's questions with the topic and the number of questions a quiz takes from them.
 */
public class QuizSettings {

    public String subject;
    public String topic = "ALL";
    public int questionCount;
    private List<Question> questions;

    public QuizSettings(String subject, List<Question> questions) {
        this.subject = subject;
        this.questions = questions;
        // By default a quiz takes every question.
        this.questionCount = questions.size();
    }

    /**
     * "ALL" takes every topic; any other topic is matched in any letter case.
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setQuestionCount(int count) {
        this.questionCount = count;
    }

    /**
     * The questions of the topic in file order, at most questionCount of them.
     */
    public List<Question> select() {
        List<Question> selected = new ArrayList<>();
        for (Question question : questions) {
            // The loop runs on past the cap but adds nothing more; a count of 0 or less gives an
            // empty list, and a count above the matches gives all of them.
            if (selected.size() < questionCount
                    && (topic.equalsIgnoreCase("ALL") || topic.equalsIgnoreCase(question.topic))) {
                selected.add(question);
            }
        }
        return selected;
    }
}
