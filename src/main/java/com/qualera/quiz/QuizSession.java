/*
 * Draws the questions from QuizSettings once, may reorder them, and wraps each in a QuizRound; the
 * list from getRounds is what a QuizEngine steps through.
 */
package com.qualera.quiz;

import com.qualera.content.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns quiz settings into the rounds of one run.
 */
public class QuizSession {

    private List<QuizRound> rounds = new ArrayList<>();

    /**
     * shuffleQuestions mixes the order of the questions, shuffleOptions the order of each
     * question's options, and withExplanations keeps each question's explanation.
     */
    public QuizSession(QuizSettings settings, boolean shuffleQuestions, boolean shuffleOptions, boolean withExplanations) {
        List<Question> questions = settings.select();
        if (shuffleQuestions) {
            // select returns a new list, so shuffling here leaves the settings untouched; the
            // shuffle is unseeded and differs on each run.
            Collections.shuffle(questions);
        }
        for (Question question : questions) {
            rounds.add(new QuizRound(question, shuffleOptions, withExplanations));
        }
    }

    public List<QuizRound> getRounds() {
        return rounds;
    }
}
