/*
 * Builds a display-ready question from a Question: tags are stripped from all text, and options
 * may be shuffled with the answer index remapped to follow its option.
 */
package com.qualera.quiz;

import com.qualera.content.Question;
import com.qualera.gen.AppUtils;
import com.qualera.gen.HtmlMathText;

import java.util.ArrayList;
import java.util.List;

/**
 * One quiz question with lettered options. answerIndex is 1-based (1 = A).
 */
public class QuizRound {

    public String question;
    public String[] options;
    public int answerIndex;
    public String explanation = "";

    public QuizRound(Question source, boolean shuffleOptions, boolean withExplanation) {
        question = HtmlMathText.stripTags(source.questionText);
        options = new String[source.optionCount];
        // Overwritten in the loop below by the shown position, which equals this value when
        // options keep their order.
        answerIndex = source.answerIndex;
        // order[i] is the source position of the option shown at i.
        Integer[] order = new Integer[source.optionCount];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        if (shuffleOptions) {
            order = AppUtils.shuffle(order, 0);
        }
        for (int i = 0; i < order.length; i++) {
            options[i] = HtmlMathText.stripTags(source.options[order[i]]);
            if (order[i] == source.answerIndex - 1) {
                // With four options, answer 2 (B) and order [2, 0, 3, 1], the original option 1
                // sits at i = 3, so answerIndex becomes 4 (D).
                answerIndex = i + 1;
            }
        }
        if (withExplanation) {
            explanation = HtmlMathText.stripTags(source.explanation);
        }
    }

    public boolean hasExplanation() {
        // Blank or whitespace-only explanations count as none.
        return explanation.trim().length() > 0;
    }

    /**
     * Letters of the options: "A", "B", ...
     */
    public List<String> getOptionLetters() {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < options.length; i++) {
            letters.add(String.valueOf((char) ('A' + i)));
        }
        return letters;
    }

    /**
     * The state line, the question, then one line per option, for example "A. quick".
     */
    public String describe(String state) {
        // Lines are joined with "\n", with no trailing newline.
        StringBuilder sb = new StringBuilder(state).append("\n").append(question);
        for (int i = 0; i < options.length; i++) {
            sb.append("\n").append((char) ('A' + i)).append(". ").append(options[i]);
        }
        return sb.toString();
    }
}
