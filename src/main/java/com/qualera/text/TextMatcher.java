/*
 * Works on TextModels in two ways. rankMatches scores each label of a model by keyword overlap
 * with the text. extractValues reads one value per entity label according to that label's kind,
 * and extractValuesWithStates adds plain list lookups on top. Both use
 * TextAnalyzer.extractKeywords, and the private helpers findFirst and longestFirst give
 * whole-word, longest-first matching.
 */
package com.qualera.text;

import android.support.v4.util.Pair;

import com.qualera.gen.AppUtils;
import com.qualera.gen.SpeechTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches typed text against TextModels: ranks the labels of a classifier model and pulls entity
 * values out of the text.
 */
public class TextMatcher {

    /**
     * Scores every label from 0 to 1 as the best share of one of its phrases' keywords (stop words
     * dropped, stemmed) found among the text's keywords; "pay by card" against "I want to pay with
     * my card" gives 1.0. Ties go to the phrase with more keywords, then to the earlier label.
     * Returns exactly count pairs, best first, padded with ("", 0.0).
     */
    public static List<Pair<String, Double>> rankMatches(TextModel model, String text, int count) {
        // Text and phrases go through the same keyword extraction, so they compare on equal terms.
        List<String> words = TextAnalyzer.extractKeywords(text, "");
        final Map<String, double[]> scores = new LinkedHashMap<>();
        for (String label : model.labels()) {
            // Holds score and hits; a label with no phrases, or none with hits, scores 0.
            double[] best = {0.0, 0};
            for (String phrase : model.items(label)) {
                List<String> keys = TextAnalyzer.extractKeywords(phrase, "");
                int hits = 0;
                for (String key : keys) {
                    if (words.contains(key)) hits++;
                }
                // A phrase of three keywords with two in the text scores 2 / 3, about 0.67; a
                // phrase with no keywords scores 0.
                double score = keys.isEmpty() ? 0.0 : (double) hits / keys.size();
                if (score > best[0] || (score == best[0] && hits > best[1])) {
                    best = new double[]{score, hits};
                }
            }
            scores.put(label, best);
        }
        List<String> labels = new ArrayList<>(scores.keySet());
        Collections.sort(labels, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = Double.compare(scores.get(b)[0], scores.get(a)[0]);
                return c != 0 ? c : Double.compare(scores.get(b)[1], scores.get(a)[1]);
            }
        });
        List<Pair<String, Double>> ranked = new ArrayList<>();
        // With count 3 and two labels, the last pair is ("", 0.0); a count below the number of
        // labels cuts the list.
        for (int i = 0; i < count; i++) {
            ranked.add(i < labels.size() ? new Pair<>(labels.get(i), scores.get(labels.get(i))[0])
                    : new Pair<>("", 0.0));
        }
        return ranked;
    }

    /**
     * Finds one value per entity label, by the label's kind: "list" items ("Value = alias, alias")
     * matched as whole words in any case, the longest first, giving the value; "after" the word
     * that follows one of the cue phrases ("meaning of the word abate" gives "abate"); "key" the
     * first token that is a well-formed activation key, upper-cased. Labels found nowhere are left
     * out.
     */
    public static Map<String, String> extractValues(TextModel entity, String text) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String label : entity.labels()) {
            String value = null;
            if ("after".equals(entity.kind(label))) {
                // Longer cues go first, so "meaning of the word" is tried before "meaning of".
                for (String cue : longestFirst(entity.items(label))) {
                    // (?i) makes both the cue and the captured word case-insensitive; the fillers
                    // "the", "a", "an" and "word" between cue and value are skipped, and the value
                    // must start with a letter.
                    Matcher m = Pattern.compile("(?i)(?<!\\w)" + Pattern.quote(cue)
                            + "(?:\\s+(?:the|a|an|word))*\\s+([a-z][a-z'\\-]*)").matcher(text);
                    if (m.find()) {
                        value = m.group(1);
                        break;
                    }
                }
            } else if ("key".equals(entity.kind(label))) {
                value = AppUtils.extractCode(text);
            } else {
                Map<String, String> aliases = new LinkedHashMap<>();
                for (String item : entity.items(label)) {
                    String[] parts = item.split("=");
                    // Each value also matches itself; an alias repeated across items maps to the
                    // last value that lists it.
                    aliases.put(parts[0].trim(), parts[0].trim());
                    for (int i = 1; i < parts.length; i++) {
                        for (String alias : parts[i].split(",")) {
                            aliases.put(alias.trim(), parts[0].trim());
                        }
                    }
                }
                // Longest aliases go first, so "new york" wins over "york"; equal lengths keep
                // listing order.
                String alias = findFirst(longestFirst(new ArrayList<>(aliases.keySet())), text, true);
                value = alias == null ? null : aliases.get(alias);
            }
            if (value != null) {
                values.put(label, value);
            }
        }
        return values;
    }

    /**
     * As extractValues, plus for each key of lists that the model did not find, the first of its
     * values that the text holds as whole words (in any case when ignoreCase), as listed.
     */
    public static Map<String, String> extractValuesWithStates(TextModel entity, String text,
                                                              boolean ignoreCase, Map<String, String[]> lists) {
        Map<String, String> values = extractValues(entity, text);
        for (String key : lists.keySet()) {
            String value = findFirst(SpeechTimeUtils.arrayToList(lists.get(key)), text, ignoreCase);
            // A key the model already filled keeps its value.
            if (!values.containsKey(key) && value != null) {
                values.put(key, value);
            }
        }
        return values;
    }

    private static String findFirst(List<String> options, String text, boolean ignoreCase) {
        for (String option : options) {
            // The lookarounds need a non-word character or the text edge on both sides, so "art"
            // does not match inside "party".
            if (option.trim().length() > 0 && Pattern.compile("(?<!\\w)" + Pattern.quote(option.trim())
                    + "(?!\\w)", ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text).find()) {
                return option.trim();
            }
        }
        return null;
    }

    private static List<String> longestFirst(List<String> items) {
        List<String> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorts by descending length; the stable sort keeps the original order among equal
                // lengths.
                return b.length() - a.length();
            }
        });
        return sorted;
    }
}
