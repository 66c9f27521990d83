/*
 * Wraps parallel question and answer lists that are addressed by 1-based indexes: the getters read
 * element index minus one, and hasQuestion checks an index against the question count.
 */
package com.qualera.challenge;

import com.google.gson.internal.LinkedTreeMap;

import java.util.List;

public class QuestionBank {

    public List<LinkedTreeMap<String, List<String>>> questions;
    public List<String> answers;
    int pageSize = 20;

    public QuestionBank(List<LinkedTreeMap<String, List<String>>> questions, List<String> answers) {
        this.questions = questions;
        this.answers = answers;
    }

    /**
     * Accepts indexes up to the list size, matching the 1-based getters; with 20 questions, 20
     * passes and 21 fails.
     */
    public boolean hasQuestion(int index) {
        int bank_size = questions.size();
        return bank_size >= index;
    }

    public String getAnswer(int index) {
        index--;
        return answers.get(index);
    }

    public LinkedTreeMap<String, List<String>> getQuestion(int index) {
        index--;
        return questions.get(index);
    }
}
