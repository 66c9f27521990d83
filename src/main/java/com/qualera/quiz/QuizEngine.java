/*
 * Holds a list of rounds and a cursor, starting at 0, that only advance moves.
 */
package com.qualera.quiz;

import java.util.List;

/**
 * Steps through the rounds of a quiz; after the last round it starts again at the first.
 */
public class QuizEngine {

    private List<QuizRound> rounds;
    private int index = 0;

    public QuizEngine(List<QuizRound> rounds) {
        this.rounds = rounds;
    }

    /**
     * The current round; it does not move on.
     */
    public QuizRound currentRound() {
        return rounds.get(index);
    }

    public QuizRound advance() {
        // With 5 rounds, advancing from index 4 gives (4 + 1) % 5 = 0; the list must not be empty.
        index = (index + 1) % rounds.size();
        return currentRound();
    }

    /**
     * For example "Question 2 of 5".
     */
    public String getState() {
        return String.format("Question %d of %d", index + 1, rounds.size());
    }
}
