/*
 * Parses one round's JSON, which holds a "date" and a nested JSON string of "questions" keyed by
 * subject, and keeps only the questions of the given subjects, in the order the subjects are
 * given.
 */
package com.qualera.challenge;

import com.qualera.gen.AppSettings;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoundData {
    // Date and questions of a competition round
    public long date;
    public Map<String, List<String>> questions = new LinkedHashMap<>();

    public RoundData (String roundData, String[] subjects) {
        Map<String, String> dataMap = AppSettings.gson.fromJson(roundData,
                new LinkedHashMap<String, String>().getClass());

        // Long.valueOf throws NumberFormatException if "date" is missing or not numeric.
        this.date = Long.valueOf(dataMap.get("date"));
        Map<String, List<String>> questionsMap = AppSettings.gson.fromJson(dataMap.get("questions"),
                new LinkedHashMap<String, List<String>>().getClass());

        for(String subject : subjects) {
            // A subject missing from the round's questions is stored with a null list.
            questions.put(subject, questionsMap.get(subject));
        }
    }
}
