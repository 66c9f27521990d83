/*
 * Static helpers with no shared state beyond the states list. They cover regex checks of form
 * input, literal case-insensitive text substitution, URL and asset path building, spinner adapters
 * and alert dialogs, integer ranges and shuffles, and pulling an activation key out of message
 * text. List conversion, joining and time formatting go to SpeechTimeUtils, and key checks go to
 * ActivationKey.
 */
package com.qualera.gen;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.qualera.license.ActivationKey;

import org.joda.time.Duration;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: input checks, text replacement, adapters and dialogs.
 */
public class AppUtils {

    /** Comma-separated state names, in the order the state lists show them. */
    public static String states = "ABIA,ADAMAWA,AKWA IBOM,ANAMBRA,BAUCHI,BAYELSA,BENUE,BORNO,CROSS RIVER,DELTA,EBONYI,EDO,EKITI,ENUGU,FCT,GOMBE,IMO,JIGAWA,KADUNA,KANO,KATSINA,KEBBI,KOGI,KWARA,LAGOS,NASSARAWA,NIGER,OGUN,ONDO,OSUN,OYO,PLATEAU,RIVERS,SOKOTO,TARABA,YOBE,ZAMFARA";

    /**
     * Trims first, then needs a letter followed by at least one letter, space, dot, apostrophe or
     * hyphen, so a one-letter name such as "A" fails and any digit fails.
     */
    public static boolean isValidName(String name) {
        return name.trim().matches("[A-Za-z][A-Za-z .'-]+");
    }

    /** A local number of 11 digits starting with 0, or 234 / +234 and 10 digits. */
    public static boolean isValidPhone(String phone) {
        // Only spaces are removed: "0803 123 4567" becomes 08031234567 and passes, while dashes or
        // brackets make it fail.
        return phone.replace(" ", "").matches("(0|\\+?234)\\d{10}");
    }

    public static boolean isValidEmail(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    public static boolean isNumeric(String text) {
        return text.matches("\\d+");
    }

    public static boolean isValidState(String state) {
        // Splits the list on every call and compares exactly after trimming and upper-casing, so
        // "fct" matches but inner spacing must equal the list's.
        return contains(states.split(","), state.trim().toUpperCase());
    }

    public static boolean isValidCity(String city) {
        return isValidName(city);
    }

    /**
     * The button has no listener, so pressing it only closes the dialog; show creates and displays
     * it and returns at once.
     */
    public static void showMessage(Context context, String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Okay", null);
        builder.show();
    }

    public static ArrayAdapter<String> createAdapter(Context context, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public static ArrayAdapter<String> createAdapter(Context context, String[] items) {
        return createAdapter(context, SpeechTimeUtils.arrayToList(items));
    }

    public static boolean contains(String[] items, String item) {
        return indexOf(items, item) >= 0;
    }

    /**
     * Compares with equals, so matching is exact and case-sensitive; gives -1 when absent and the
     * first index when the item repeats.
     */
    public static int indexOf(String[] items, String item) {
        return Arrays.asList(items).indexOf(item);
    }

    public static String randomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // A new unseeded Random on every call, so results do not repeat between calls; length 0
        // gives an empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Text of the first element with the tag under el, or "" when there is none. */
    public static String getTagText(Element el, String tag) {
        // getElementsByTagName searches all descendants in document order, not only children, and
        // getTextContent joins the text of nested elements.
        NodeList nodes = el.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    /** Replaces every occurrence of key, matched literally and in any letter case. */
    public static String replace(String text, String key, String value) {
        // Quoting the key keeps regex characters literal, and quoting the value keeps "$" and "\"
        // from being read as group references; replace("Dear NAME", "name", "Ade") gives "Dear
        // Ade".
        return Pattern.compile(Pattern.quote(key), Pattern.CASE_INSENSITIVE).matcher(text)
                .replaceAll(Matcher.quoteReplacement(value));
    }

    public static String replace(String text, String[] keys, String[] values) {
        // Keys apply in order, so a later key can also rewrite text put in by an earlier value;
        // values needs at least as many entries as keys.
        for (int i = 0; i < keys.length; i++) {
            text = replace(text, keys[i], values[i]);
        }
        return text;
    }

    public static String joinPath(String[] parts) {
        return SpeechTimeUtils.joinStringArray(parts, "/");
    }

    /** Joins URL parts with single slashes, e.g. {"http://a/", "img/b.png"} gives http://a/img/b.png. */
    public static String joinAll(String[] parts) {
        String result = "";
        for (String part : parts) {
            if (part.length() == 0) continue;
            // The first non-empty part is kept as given; each later one has the result's trailing
            // slashes and its own leading slashes cut, so {"a//", "", "/b"} gives "a/b".
            result = result.length() == 0 ? part : result.replaceAll("/+$", "") + "/" + part.replaceAll("^/+", "");
        }
        return result;
    }

    public static String assetPath(String[] parts) {
        return "file:///android_asset/" + joinPath(parts);
    }

    public static void loadHtml(WebView webView, String html) {
        // Using the asset root as base URL lets relative links and images in the HTML load from
        // the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    /** Pads text with pad up to length, on the left when left is true. */
    public static String padString(String text, String pad, int length, boolean left) {
        StringBuilder sb = new StringBuilder(text);
        // The whole pad is added each time, so a longer pad can overshoot: padString("7", "ab", 4,
        // true) gives "abab7".
        while (sb.length() < length) {
            if (left) sb.insert(0, pad); else sb.append(pad);
        }
        return sb.toString();
    }

    /** The numbers from start to end, both included. */
    public static int[] range(int start, int end) {
        return range(start, end, 1);
    }

    public static int[] range(int start, int end, int step) {
        // Counts the steps that fit: range(1, 10, 3) has 9 / 3 + 1 = 4 values (1, 4, 7, 10), and
        // range(1, 9, 3) stops at 7; end below start gives an empty array, and step must be
        // positive.
        int count = end < start ? 0 : (end - start) / step + 1;
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = start + i * step;
        }
        return values;
    }

    /** 1 to n. */
    public static int[] sequence(int n) {
        return range(1, n);
    }

    /** A shuffled copy. A seed of 0 gives a different order each time; any other seed repeats. */
    public static Integer[] shuffle(Integer[] values, int seed) {
        return shuffle(SpeechTimeUtils.arrayToList(values), seed).toArray(new Integer[0]);
    }

    public static List<Integer> shuffle(List<Integer> values, int seed) {
        List<Integer> copy = new ArrayList<>(values);
        Collections.shuffle(copy, seed == 0 ? new Random() : new Random(seed));
        return copy;
    }

    /** True for text holding HTML markup, which is shown as a page rather than plain text. */
    public static boolean containsMarkup(String text) {
        // Needs a letter right after "<", so "a < b > c" and "<3" are not markup, while "<b>" is.
        return Pattern.compile("<[a-zA-Z][^>]*>").matcher(text).find();
    }

    /**
     * The first word of the message that is a well-formed activation key, upper-cased; null when
     * there is none.
     */
    public static String extractCode(String message) {
        // Splitting on runs of non-alphanumerics after upper-casing turns "code: ab12-cd" into
        // "CODE", "AB12", "CD"; a leading separator yields an empty first token, which the length
        // check skips.
        for (String word : message.toUpperCase().split("[^A-Z0-9]+")) {
            if (word.length() > 0 && ActivationKey.isWellFormed(word)) {
                return word;
            }
        }
        return null;
    }

    public static String formatDuration(Duration duration) {
        return SpeechTimeUtils.formatHoursMinSec((int) duration.getStandardSeconds());
    }
}
