/*
 * Loads word definitions from several named sources and answers lookups with spelling correction.
 * The constructor parses a JSON asset into a map from source name to a word-to-definition map, and
 * gathers every word from all sources into one list. correctSpelling maps input to a known
 * upper-cased word within a small edit distance. lookup and lookupSimple use it to build a text
 * reply that may carry a suggestion note, an activation notice or one definition per source
 * containing the word. Unactivated apps get definitions only for words starting with A.
 */
package com.qualera.content;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppSettings;
import com.qualera.gen.AppUtils;
import com.qualera.gen.FileUtils;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.text.TextAnalyzer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class Dictionary{

    /**
     * Source name to word-to-definition map, as parsed by Gson from the asset.
     */
    LinkedHashMap<String, LinkedTreeMap<String, String>> dictionaries;
    /**
     * Each word from any source appears once, because the constructor gathers them in a HashSet
     * first.
     */
    ArrayList<String> words;
    ArrayList<String> sourceNames;


    public Dictionary(){

        Set<String> temp = new HashSet<>();
        final String text = FileUtils.readAssetText(AppController.getInstance().getApplicationContext(), "app/gcont.txt");
        dictionaries = new LinkedHashMap<>();
        // Parsing against the raw LinkedHashMap class leaves nested JSON objects as Gson's
        // LinkedTreeMap, which is the value type this field declares.
        dictionaries = AppSettings.gson.fromJson(text, dictionaries.getClass());
        sourceNames = SpeechTimeUtils.setToList(dictionaries.keySet());

        for(String s: sourceNames){
            for(String word: dictionaries.get(s).keySet()){
                temp.add(word);
            }
        }

        words = SpeechTimeUtils.setToList(temp);
        temp.clear();
    }


    public static String formatSuggestion(String word, String suggestion){
        return String.format("Note: '%s' does not exist in my dictionary. It seems you intend to type '%s'.\r\n\r\n", word, suggestion);
    }

    public static String wordNotFoundMessage(String word){
        final String message = "Oops! '[WORD]' is not in my dictionary. Please try another word or check the spelling.'";
        return AppUtils.replace(message, "[WORD]", word);
    }

    private static String activationRequiredMessage(String word){
        final String message = "Sorry for interrupting your learning. You need to activate this app to view the meaning of '[WORD]'. You can only get the meaning of words starting with letter A.";
        return AppUtils.replace(message, "[WORD]", word);
    }

    /**
     * Returns the input trimmed and upper-cased when it is already known, shorter than 3
     * characters, or no known word is close enough; otherwise returns the closest known word by
     * edit distance.
     */
    public String correctSpelling(String word){
        word = word.trim().toUpperCase();

        String corrected = word;
        int n = corrected.length();

        if(! words.contains(corrected)) {
            if (n >= 3) {
                // Candidates may differ in length by at most n - 2 and in edits by at most min(2,
                // n / 2): for n = 3 both limits are 1, and for n = 6 they are 4 and 2.
                int maxLengthDifference = Math.max(0, n - 2);

                corrected = "";
                int maxEdits = Math.min(2, n / 2);
                // Starts above any allowed distance, so an empty word list ends with the input
                // returned.
                int bestDistance = 100;
                boolean tieTaken = false;

                for (String s : words) {
                    int dist = 0;
                    if (Math.abs(n - s.length()) <= maxLengthDifference) {
                        dist = TextAnalyzer.editDistance(word, s);
                        if(dist < bestDistance) {
                            bestDistance = dist;
                            corrected = s;
                            tieTaken = false;
                        } else if(!tieTaken && dist == bestDistance && dist <= maxEdits && (s.startsWith(word) || word.startsWith(s) || s.endsWith(word) || word.endsWith(s))) {
                            // On a tie within the limit, a word that is a prefix or suffix of the
                            // input wins. tieTaken stops later equal-distance words from replacing
                            // it, while a closer word still does.
                            tieTaken = true;
                            corrected = s;
                        }
                    }
                }

                //no word within maxEdits edits of the original word
                if (bestDistance > maxEdits) corrected = word;
            } else {
                corrected = word;
            }
        }

        return corrected;
    }

    /**
     * Returns an empty string when the word, after optional correction, is unknown; otherwise
     * appends the matched word to text and returns the reply. Without fixSpelling the input is
     * matched as given, with no trimming or upper-casing.
     */
    public String lookup(String word, Boolean fixSpelling, StringBuilder text){
        String newWord = fixSpelling ? correctSpelling(word) : word;

        if(!words.contains(newWord)) {
            return "";
        } else {
            text.append(newWord);
            String result = "";

            // The comparison is with the raw input, so an input that differs only in case, such as
            // apple matched as APPLE, also gets the note.
            if(!word.equals(newWord)){
                //Note: '{}' does not exist in my dictionary. It seems you intend to type '{}'.
                result += formatSuggestion(word, newWord);
            }

            // When the app is not activated, only words whose first letter is A get definitions;
            // any other word gets the activation message instead.
            if(! AppSettings.isActivated() && newWord.toUpperCase().charAt(0) != 'A'){
                result += activationRequiredMessage(newWord);
            } else {
                //add the definition from every source that contains the word
                for (String s : sourceNames) {
                    LinkedTreeMap<String, String> hash = dictionaries.get(s);
                    if (hash.containsKey(newWord)) {
                        result += String.format("%s (%s)\r\n%s\r\n\r\n", newWord, s, hash.get(newWord));
                    }
                }
            }

            return result;
        }
    }

    /**
     * Follows the same rules as lookup; only the layout differs, as each definition is headed by
     * its source name instead of the word.
     */
    public String lookupSimple(String word, boolean fixSpelling, StringBuilder text){
        String newWord = fixSpelling ? correctSpelling(word) : word;

        if(!words.contains(newWord)) {
            return "";
        } else {
            text.append(newWord);
            String result = "";

            if(!word.equals(newWord)){
                //Note: '{}' does not exist in my dictionary. It seems you intend to type '{}'.
                result += formatSuggestion(word, newWord);
            }

            if(! AppSettings.isActivated() && newWord.toUpperCase().charAt(0) != 'A'){
                result += activationRequiredMessage(newWord);
            } else {
                //add the definition from every source that contains the word
                for (String s : sourceNames) {
                    LinkedTreeMap<String, String> hash = dictionaries.get(s);
                    if (hash.containsKey(newWord)) {
                        result += String.format("\r\n%s DICTIONARY\r\n%s\r\n", s, hash.get(newWord));
                    }
                }
            }

            return result;
        }
    }

    /**
     * Returns the list this instance uses for matching, not a copy, so changes made through it
     * affect lookups.
     */
    public List<String> getWords(){
        return words;
    }

    /**
     * Corrects spelling and discards the matched word that lookup appends to its builder.
     */
    public String define(String word){
        return lookup(word, true, new StringBuilder());
    }

}
