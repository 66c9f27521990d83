/*
 * Provides static text helpers for keyword matching: lowercasing, tokenizing, stemming, dropping
 * stop words and building n-grams. Candidate values are scored either by how often they occur
 * among a text's keywords and two-word phrases, or by whether they fall just before or after a
 * given term. extractPhrases chains extractKeywords, stem, tokenize and ngrams, and
 * frequencyScores counts its output. Also offers Levenshtein edit distance and splitting text into
 * sentences and stop-word-delimited clauses; the only shared state is the constant stop-word
 * strings.
 */
package com.qualera.text;

import com.qualera.gen.AppUtils;
import com.qualera.gen.SpeechTimeUtils;
import com.qualera.gen.TemplateReplacer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextAnalyzer {


    private static String	stopWordsAlt		=
            "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,"
                    + "under,ours,has,do,them,his,they,during,now,him,nor,did,this,she,each,further,few,because,doing,"
                    + "some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,were,"
                    + "here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,her,their,there,been,whom,themselves,was,until,"
                    + "more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,theirs,my,and,then,is,am,it,"
                    + "an,as,itself,have,any,if,other,you,most,such,a,off,i,yours,so,the,having";




    /**
     * Comma-separated lowercase words. The list is used for keyword and phrase filtering, and
     * splitClauses turns it into a regex alternation, so each entry must stay a plain word.
     */
    private static String	defaultStopWords	=
            "all,just,being,over,both,through,yourselves,its,before,herself,had,should,to,"
                    + "only,under,ours,has,do,them,his,very,they,not,during,now,him,nor,did,this,she,each,further,where,few,because,doing,"
                    + "some,are,our,ourselves,out,what,for,while,does,above,between,t,be,we,who,were,"
                    + "here,hers,by,on,about,of,against,s,or,own,into,yourself,down,your,from,her,their,there,been,whom,too,themselves,was,until,"
                    + "more,himself,that,but,don,with,than,those,he,me,myself,these,up,will,below,can,theirs,my,and,then,is,am,it,"
                    + "an,as,itself,at,have,in,any,if,again,no,when,same,how,other,which,you,after,most,such,why,a,off,i,yours,so,the,having,once";

    /**
     * Lowercases the text, then replaces each run of two or more letters with the Stemmer's
     * normalize result; single letters, digits and punctuation pass through unchanged.
     */
    public static String stem(String text)
    {
        final Stemmer engine = new Stemmer();
        text = text.toLowerCase();
        return new TemplateReplacer("[a-z]{2,}")
        {

            public String render()
            {
                String word = group(0);
                return engine.normalize(word);
            }
        }.replaceAll(text);
    }

    /**
     * Counts in first-seen order; for example, [a, b, a] gives {a=2, b=1}.
     */
    public static LinkedHashMap<String, Integer> countWords(List<String> tokens)
    {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
        for(String token : tokens)
        {
            if(map.containsKey(token))
            {
                int count = map.get(token);
                count++;
                map.put(token, count);
            }
            else
            {
                map.put(token, 1);
            }
        }
        return map;
    }

    /**
     * An empty stopWords string selects the default list. The text splits on every run of
     * non-letters, so digits and apostrophes separate words, and the empty token from a leading
     * separator is skipped. The stop-word check runs on the unstemmed word, and only the words it
     * keeps are stemmed.
     */
    public static List<String> extractKeywords(String text, String stopWords) {
        if(stopWords.length() == 0)
            stopWords = defaultStopWords;
        text = text.toLowerCase();
        List<String> keywords = new ArrayList<>();
        String[] tokens = text.split("[^a-z]+");
        String[] stopTokens = stopWords.split(",");
        Stemmer engine = new Stemmer();
        if(tokens != null && tokens.length > 0)
        {
            for(String word : tokens)
            {
                if(word.length() == 0 || AppUtils.contains(stopTokens, word))
                {
                    continue;
                }
                else {
                    word = engine.normalize(word);
                    keywords.add(word);
                }
            }
        }
        return keywords;
    }

    /**
     * Tokenizes with input kept as one token and finds its first position. Each value scores 1.0
     * if it is among the n-grams of the window before input, 0.5 if among those after, and
     * otherwise 0.0. For example, with ngrams 2 and input at index 5, the windows are words 3–4
     * and 6–7.
     */
    public static List<Double> proximityScores(String text, String input, List<String> values, int ngrams) {
        List<String> tokens = tokenize(text, input);
        int center = tokens.indexOf(input);
        List<Double> proximityScores = new ArrayList<>();
        List<String> leftNGrams = contextBefore(tokens, center, ngrams);
        List<String> rightNGrams = contextAfter(tokens, center, ngrams);
        for(String value: values) {
            if(leftNGrams.contains(value))
                proximityScores.add(1.0);
            else if(rightNGrams.contains(value))
                proximityScores.add(0.5);
            else
                proximityScores.add(0.0);
        }
        return proximityScores;
    }

    /**
     * Each value's score is its count in the extractPhrases output, so values must already be in
     * that stemmed lowercase form to match; a stem that occurs three times scores 3.0.
     */
    public static List<Double> frequencyScores(String text, List<String> values) {
        LinkedHashMap<String, Integer> ngramsCounts = countWords(extractPhrases(text));
        List<Double> frequencyScores = new ArrayList<>();
        for(String value: values) {
            if(ngramsCounts.containsKey(value)) {
                double score = ngramsCounts.get(value);
                frequencyScores.add(score);
            }
            else {
                frequencyScores.add(0.0);
            }
        }
        return frequencyScores;
    }


    public static List<String> ngrams(List<String> words, int noGrams) {
        return ngramsJoined(words, noGrams, " ");
    }

    /**
     * The window is up to ngrams words ending just before index, cut at the list start, and it is
     * empty when index is 0.
     */
    private static List<String> contextBefore(List<String> words, int index, int ngrams) {
        List<String> contextWords;
        int wordCount = words.size();
        int leftIndex = Math.max(0, index-ngrams);
        if(wordCount == 0 || index == 0)
            contextWords = new ArrayList<>();
        else {
            contextWords = ngramsForSizes(words.subList(leftIndex, index), SpeechTimeUtils.intsToList(AppUtils.sequence(ngrams)));
        }
        return contextWords;
    }

    

    /**
     * Takes the first ngrams tokens, then recurses on the list without its head, giving tokenCount
     * - ngrams + 1 sliding windows; for example, [a, b, c] with 2 gives "a b" and "b c". Returns
     * an empty list when ngrams exceeds the token count. Recursion depth grows with list length.
     */
    public static List<String> ngramsJoined(List<String> tokens, int ngrams, String delimiter)
    {
        List<String> tokenNGrams = new ArrayList<>();
        int tokenCount = tokens.size();
        if(ngrams > tokenCount)
            return tokenNGrams;
        if(ngrams == tokenCount)
        {
            tokenNGrams.add(SpeechTimeUtils.joinStrings(tokens, delimiter));
        }
        else {
            tokenNGrams.add(SpeechTimeUtils.joinStrings(tokens.subList(0, ngrams), delimiter));
            tokenNGrams.addAll(ngramsJoined(tokens.subList(1, tokenCount), ngrams, delimiter));
        }
        return tokenNGrams;
    }

    public static List<String> ngramsForSizes(List<String> tokens, List<Integer> ngrams) {
        return ngramsForSizesJoined(tokens, ngrams, " ");
    }

    /**
     * Results are concatenated per size, in the order the sizes are given.
     */
    public static List<String> ngramsForSizesJoined(List<String> tokens, List<Integer> ngrams, String delimiter)
    {
        List<String> tokenNGrams = new ArrayList<>();
        for(int ngram: ngrams)
            tokenNGrams.addAll(ngramsJoined(tokens, ngram, delimiter));
        return tokenNGrams;
    }


    /**
     * Returns the stemmed keywords followed by the kept two-word phrases of the stemmed text. A
     * phrase is kept when its first token is not a stop word, or when that token is a stop word
     * outside the unallowed set and the second token is not a stop word. Examples: "red ball" and
     * "of ball" are kept, while "the ball" and "of the" are dropped.
     */
    public static List<String> extractPhrases(String text) {
        String[] stopTerms = defaultStopWords.split(",");
        List<String> keywords = extractKeywords(text, defaultStopWords);
        String stemmedTerm = stem(text);
        List<String> tokens = tokenize(stemmedTerm, "");
        List<String> phrases = ngrams(tokens, 2);
        List<String> filteredPhrases = new ArrayList<>();
        String[] unallowed = {"a", "an", "the", "i", "and", "or"};
        for (String phrase : phrases) {
            boolean match = Pattern.compile("\\d+").matcher(phrase).matches();
            if (match)
                continue;
            String[] phraseTokens = phrase.split("\\s+");
            boolean valid = false;
            for (String token : phraseTokens) {
                if (AppUtils.contains(unallowed, token)) {
                    valid = false;
                    break;
                }
                if (!AppUtils.contains(stopTerms, token)) {
                    valid = true;
                    break;
                }
            }
            if (valid)
                filteredPhrases.add(phrase);
        }
        keywords.addAll(filteredPhrases);
        return keywords;
    }

    /**
     * Lowercases and trims the text. When term is given, each whole-word match of it, with
     * surrounding spaces, becomes ",term,", and each non-word run becomes ",", so a multi-word
     * term survives the comma split as one token. Example: "Big red ball!" with "red ball" gives
     * [big, red ball]. The term is matched after lowercasing, so it must be lowercase itself.
     * Tokens other than the term are normalized, and empty ones are dropped.
     */
    public static List<String> tokenize(String text, final String term)
    {
        text = text.toLowerCase();
        text = text.trim();
        String[] tokens;
        if(term.length() > 0)
        {
            String regex = "(\\s*\\b" + Pattern.quote(term) + "\\b\\s*|[^\\w]+)";
            text = new TemplateReplacer(regex)
            {
                public String render()
                {
                    String key = group(1).trim();
                    return key.equals(term) ? "," + term+"," : ",";
                }
            }.replaceAll(text);
            tokens = text.split(",");
        }
        else
        {
            String pattern = "([^\\w]+)";
            Pattern pat = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            tokens = pat.split(text);
        }
        List<String> normTokens = new ArrayList<>();
        for(String token: tokens)
        {
            token = token.trim();
            if(token.equals(term))
            {
                //do nothing
            }
            else
            {
                token = normalize(token);
            }
            if(token.length() > 0)
                normTokens.add(token);
        }
        return normTokens;
    }

    /**
     * The window is up to ngrams words right after index, cut at the list end, and it is empty
     * when index is the last word.
     */
    private static List<String> contextAfter(List<String> words, int index, int ngrams) {
        List<String> contextWords;
        int wordCount = words.size();
        int rightIndex = Math.min(wordCount, index+ngrams+1);
        if(wordCount == 0 || index == wordCount - 1)
            contextWords = new ArrayList<>();
        else {
            contextWords = ngramsForSizes(words.subList(index + 1, rightIndex), SpeechTimeUtils.intsToList(AppUtils.sequence(ngrams)));
        }
        return contextWords;
    }


    /**
     * Levenshtein distance with unit cost for insert, delete and substitute; if either string is
     * empty, the result is the other's length. For example, "kitten" and "sitting" give 3.
     */
    public static int editDistance(String x, String y) {

        int score = y.length();
        final int xLen = x.length();
        final int yLen = y.length();
        int[][] dp = new int[xLen + 1][yLen + 1];
        if (xLen != 0) {
            score = xLen;
            if (yLen != 0) {
                for (int i = 0; i <= xLen; i++) {
                    dp[i][0] = i;
                }
                for (int j = 0; j <= yLen; j++) {
                    dp[0][j] = j;
                }
                for (int i = 1; i <= xLen; i++) {
                    for (int j = 1; j <= yLen; j++) {
                        int cost = y.charAt(j-1) == x.charAt(i-1) ? 0 : 1;
                        dp[i][j] = Math.min(Math.min(dp[i-1][j] + 1, dp[i][j-1] + 1), dp[i-1][j-1] + cost);
                    }
                }
                score = dp[xLen][yLen];
            }
        }
        return score;
    }

    public static List<String> splitSentences(String text) {
        // Split on the next valid sentence terminator, either a newline
        // or one of '.', '?'
        String regex = "(?s)[\r\n\\.\\?]+";
        // A run of terminators counts as one split, so "..." leaves no empty pieces between
        // sentences, but a leading terminator yields an empty first element; '!' does not end a
        // sentence.
        String[] sentences = text.split(regex);
        return SpeechTimeUtils.arrayToList(sentences);
    }

    public static List<String> splitClauses(String text) {
        List<String> sentences = splitSentences(text);
        List<String> clauses = new ArrayList<>();
        // Each comma in the stop list becomes an alternation boundary, so "all,just" turns into
        // \s*\ball\b\s*|\s*\bjust\b\s*. Splits also happen at punctuation other than hyphens,
        // apostrophes and commas, and at a dash with spaces around it.
        String regex = "\\s*\\b" + defaultStopWords.replace(",", "\\b\\s*|\\s*\\b") + "\\b\\s*|"+
                "\\s*[^\\w\\-'\\s\\,]+\\s*|"+
                "\\s+\\-\\s+";
        for (String sentence: sentences) {
            String[] sentClauses = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).split(sentence);
            for(String clause: sentClauses) {
                clause = clause.trim();
                Matcher m = Pattern.compile("\\W+").matcher(clause);
                // Drops pieces that are empty or made only of non-word characters. For example,
                // "Red ball in the box." gives "Red ball" and "box", because the empty piece
                // between "in" and "the" is skipped.
                if (clause.length() == 0 || (m.matches() && m.group().equals(clause)))
                    continue;
                if(clause.endsWith(","))
                    clause = clause.substring(0, clause.length()-1);
                // Reapplies the split regex to remove any leftover separator text inside the
                // clause.
                clause = clause.replaceAll(regex, "");
                clauses.add(clause);
            }
        }
        return clauses;
    }

    /**
     * Removes every character that is not a word character, whitespace, hyphen or colon, then
     * collapses whitespace runs to one space and trims; for example, "it's  ok!" gives "its ok".
     */
    public static String normalize(String term) {
        return term.replaceAll("[^\\w\\s\\-:]", "") .replaceAll("\\s+", " ").trim();
    }




}
