/*
 * Wraps a subject-to-questions map so subjects can be looked up without regard to case and turned
 * into QuizSettings.
 */
package com.qualera.quiz;

import com.qualera.content.Question;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The questions a quiz can be drawn from, by subject.
 */
public class QuizBank {

    public Subjects subjects;

    public QuizBank(LinkedHashMap<String, List<Question>> questionsBySubject) {
        subjects = new Subjects(questionsBySubject);
    }

    public static class Subjects {
        public String[] subjectNames;
        private LinkedHashMap<String, List<Question>> questions;

        Subjects(LinkedHashMap<String, List<Question>> questions) {
            this.questions = questions;
            // Names are taken once, in the map's insertion order; subjects added to the map later
            // are not found by find.
            subjectNames = questions.keySet().toArray(new String[0]);
        }

        /**
         * Subject names match in any letter case.
         */
        private String find(String name) {
            for (String subject : subjectNames) {
                if (subject.equalsIgnoreCase(name)) {
                    return subject;
                }
            }
            return null;
        }

        public boolean hasSubject(String name) {
            return find(name) != null;
        }

        public QuizSettings getSubject(String name) {
            // The name must be a known subject, as hasSubject checks; the stored spelling is what
            // keys the map and names the settings.
            return new QuizSettings(find(name), questions.get(find(name)));
        }
    }
}
