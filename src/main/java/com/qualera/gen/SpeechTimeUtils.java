/*
 * Groups static helpers for three jobs: one shared TextToSpeech engine, conversions between
 * seconds and hour/minute/second text, and small array, list and string conversions. The engine
 * lives in static fields. initSpeech releases any previous engine, creates a new one and marks it
 * ready only when the asynchronous init callback reports success. speak checks that flag before
 * speaking. secondsToHms feeds formatDuration, formatClock and formatDurations, while parseTime
 * and timeToSeconds convert text back to seconds.
 */
package com.qualera.gen;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SpeechTimeUtils {

    /**
     * Set only inside the init callback, so it stays false for a while after initSpeech returns,
     * and speak refuses until then.
     */
    private static boolean ttsReady = false;
    public static TextToSpeech ttsEngine = null;
    /**
     * Once true, the music stream volume is never raised again for the life of the process, even
     * after the engine is recreated.
     */
    private static boolean volumeBoosted = false;


    public static double roundTo(double value, int decimal) {
        // Rounds half up through Math.round. For example, roundTo(1.2345, 2) scales to about
        // 123.45, rounds to 123 and returns 1.23. The result is a double, so it can still carry
        // binary representation error.
        return Math.round(value * Math.pow(10, decimal)) / Math.pow(10, decimal);
    }

    public static TextToSpeech initSpeech() {
        ttsReady = false;
        // Shutting down the old engine first keeps only one engine alive; the new one is unusable
        // until onInit fires.
        releaseSpeech();

        ttsEngine = new TextToSpeech(AppController.getInstance().getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // On failure ttsReady stays false, so every later speak call only shows the "still
                // preparing" toast.
                if (status == TextToSpeech.SUCCESS) {
                    ttsEngine.setLanguage(Locale.US);
                    ttsEngine.setSpeechRate(0.75f);
                    ttsReady = true;
                }
            }
        });
        return ttsEngine;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 10 dp
        // at density 2.625 is 26.25 + 0.5 = 26.75, giving 26.
        return (int) (dp * density + 0.5);

    }

    public static String formatNumber(double ds) {
        // The "#" pattern prints no zero fraction, so 3.0 becomes "3" and 2.5 stays "2.5". Up to
        // eight fraction digits are kept, rounded half-even.
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(8);
        String string = df.format(ds);
        if (string.length() > 2 && string.substring(string.length() - 2).equals(".0")) {
            return string.substring(0, string.length() - 2);
        }
        return string;
    }

    public static String[] intsToStrings(int[] ints) {
        String[] strings = new String[ints.length];
        for (int i = 0, integersLength = ints.length; i < integersLength; i++) {
            strings[i] = String.valueOf(ints[i]);
        }
        return strings;
    }

    private static String formatDuration(int seconds, String hSymbol, String mSymbol, String sSymbol,
                                         boolean longFormat) {
        String output = "";
        int hms[] = secondsToHms(seconds);
        // Each nonzero part is appended with a leading space, e.g. 3725 seconds is [1, 2, 5] and
        // gives " 1 hr 2 min 5 sec". The long form adds "s" only when a count exceeds 1.
        output += hms[0] == 0 ? "" : " " + hms[0] + " " + hSymbol + (longFormat && hms[0] > 1 ? "s" : "");

        output += hms[1] == 0 ? "" : " " + hms[1] + " " + mSymbol + (longFormat && hms[1] > 1 ? "s" : "");
        // Zero seconds are dropped once something was written, so 3600 gives " 1 hr". An input of
        // 0 gives " 0 sec", so the result is never empty.
        output += hms[2] == 0 && output.length() != 0 ? "" : " " + hms[2] + " " + sSymbol +
                (longFormat && hms[2] > 1 ? "s" : "");

        return output;
    }

    public static Double[] stringsToDoubleObjects(String[] strings) {
        Double[] doubles = new Double[strings.length];
        for (int i = 0, stringsLength = strings.length; i < stringsLength; i++) {
            doubles[i] = Double.valueOf(strings[i]);
        }
        return doubles;
    }

    public static double[] stringsToDoubles(String[] strings) {
        double[] doubles = new double[strings.length];
        for (int i = 0, stringsLength = strings.length; i < stringsLength; i++) {
            doubles[i] = Double.valueOf(strings[i]);
        }
        return doubles;
    }

    public static String wrapXmlTag(String content, String tag, boolean wrapInCdata) {
        return String.format(wrapInCdata ? "<%1$s><![CDATA[%2$s]]></%1$s>" : "<%1$s>%2$s</%1$s>", tag, content);
    }

    public static Integer[] intsToIntegers(int[] ints) {
        Integer[] integers = new Integer[ints.length];
        for (int i = 0, intsLength = ints.length; i < intsLength; i++) {
            integers[i] = ints[i];
        }
        return integers;
    }

    public static <T> List<T> arrayToList(T[] array) {
        List<T> list = new ArrayList<>();
        for (T a : array) {
            list.add(a);
        }
        return list;
    }

    public static double sumDoubles(Double[] doubles) {
        double sum = 0.0;
        for (double durationDouble : doubles) {
            sum += durationDouble;
        }
        return sum;
    }

    public static String formatHoursMinSec(int seconds) {
        return formatDuration(seconds, "hr", "min", "sec", false);
    }

    public static String formatHourMinuteSecond(int seconds) {
        return formatDuration(seconds, "hour", "minute", "second", true);
    }

    public static void speak(final Context context, String utterance, UtteranceProgressListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speechID");
        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
        // The first call on a fresh engine creates it and then returns at the readiness check
        // below, so that call speaks nothing.
        if (ttsEngine == null) initSpeech();
        if (!ttsReady) {
            Toast.makeText(context, "Still preparing speech. Please try again after 5 seconds.",
                    Toast.LENGTH_LONG).show();
            return;
        }
        //Raise the music stream volume to maximum, once
        if (!volumeBoosted) {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            volumeBoosted = true;
        }
        // Calling speak while speech is playing stops it and returns without speaking the new
        // utterance, so a second call toggles speech off.
        if (ttsEngine.isSpeaking()) {
            ttsEngine.stop();
            return;
        }
        // A null listener keeps whichever listener was set earlier on this engine.
        if (listener != null) ttsEngine.setOnUtteranceProgressListener(listener);
        ttsEngine.speak(utterance, TextToSpeech.QUEUE_FLUSH, params);
    }

    public static int[] secondsToHms(int seconds) {
        int hours, minutes, secs;
        int rem;
        // Hours come from truncation, then minutes and seconds from the remainder. For example,
        // 3725 gives 1 hour, remainder 125, then 2 minutes and 5 seconds. Negative input truncates
        // toward zero.
        hours = (int) (seconds / 3600.0);
        rem = seconds - (hours * 60 * 60);

        minutes = (int) (rem / 60.0);
        secs = rem - (minutes * 60);
        return new int[]{hours, minutes, secs};
    }

    public static String joinStrings(List<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = strings.size(); i < l; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(strings.get(i));
        }
        return sb.toString();
    }

    public static String joinInts(int[] ints, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = ints.length; i < l; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(ints[i]);
        }
        return sb.toString();
    }

    public static String joinPaddedInts(int[] ints, String separator, String padstr, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = ints.length; i < l; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(AppUtils.padString(String.valueOf(ints[i]), padstr, length, true));
        }
        return sb.toString();
    }

    public static List<Integer> intsToList(int[] integers) {
        List<Integer> list = new ArrayList<>();
        for (int i : integers) {
            list.add(i);
        }
        return list;
    }

    /**
     * convenience method to format time duration into 01:20:30 format
     */
    public static String formatClock(int seconds) {
        // For example, 4830 seconds splits into [1, 20, 30]. Each part is padded with "0" to
        // length 2 through AppUtils.padString, then the parts are joined with ':'.
        return joinPaddedInts(secondsToHms(seconds), ":", "0", 2);
    }

    public static String[] listToStrings(List<String> strings) {
        int i = 0, size;
        if ((size = strings.size()) == 0) return new String[]{};
        String[] result = new String[size];
        for (String s : strings) {
            result[i++] = s;
        }
        return result;
    }

    public static String[] formatDurations(Double[] durations) {
        String[] strings = new String[durations.length];
        for (int i = 0, durationsLength = durations.length; i < durationsLength; i++) {
            // The int cast truncates fractions of a second before formatting.
            strings[i] = formatDuration((int) durations[i].doubleValue(), "hr", "min", "sec",
                    false);
        }
        return strings;
    }

    public static double[] listToDoubles(List<Double> doubles) {
        int i = 0, size;
        // Unboxing each element throws NullPointerException if the list holds a null.
        if ((size = doubles.size()) == 0) return new double[]{};
        double[] result = new double[size];
        for (Double d : doubles) {
            result[i++] = d;
        }
        return result;
    }

    public static String formatWithCommas(int number) {
        // Grouping follows the default locale, e.g. 1234567 prints as "1,234,567" under a US
        // locale.
        return String.format("%,d", number);
    }

    public static <T>  ArrayList<T> setToList(Set<T> set) {
        ArrayList<T> result = new ArrayList<>();
        for (T t : set) {
            result.add(t);
        }
        return result;
    }

    /**
     * Converts the lists inside Gson's LinkedTreeMap values into Double arrays under the same
     * keys. The outer map's insertion order is kept, and subkeys follow the LinkedTreeMap's
     * iteration order.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, Double[]>> convertNestedMap(LinkedHashMap<String,
            LinkedTreeMap<String, ArrayList<Double>>> nestedMap) {
        LinkedHashMap<String, LinkedHashMap<String, Double[]>> converted = new LinkedHashMap<>();
        for (String key : nestedMap.keySet()) {
            LinkedTreeMap<String, ArrayList<Double>> subMap = nestedMap.get(key);
            LinkedHashMap<String, Double[]> subNew = new LinkedHashMap<>();
            for (String subkey : subMap.keySet()) {
                Double[] val = new Double[subMap.get(subkey).size()];
                subNew.put(subkey, subMap.get(subkey).toArray(val));
            }
            converted.put(key, subNew);
        }
        return converted;
    }

    public static int timeToSeconds(String duration) {
        int[] hms = parseTime(duration);
        // For example, "01:20:30" parses to [1, 20, 30] and gives 3600 + 1200 + 30 = 4830.
        return hms[0] * 60 * 60 + hms[1] * 60 + hms[2];
    }

    /*
        Parse time string into hour, minute, second. Supports 00:00:00 format and textual format e.g 1 hr 20 min 58 sec
     */
    public static int[] parseTime(String time) {
        String[] split;
        int hr = 0, min = 0, sec = 0;
        // The colon form needs all three fields: "20:30" throws ArrayIndexOutOfBoundsException,
        // and non-numeric parts throw NumberFormatException.
        if (time.contains(":")) {
            split = time.split(":");
            hr = Integer.valueOf(split[0]);
            min = Integer.valueOf(split[1]);
            sec = Integer.valueOf(split[2]);
        } else {
            split = time.trim().split("\\s+");
            // Tokens are read as number/unit pairs, e.g. "1 hr 20 min 58 sec" gives [1, 20, 58].
            // Only the unit's first letter matters and unknown units are ignored. A later pair
            // with the same unit overwrites an earlier one, and an odd token count throws on the
            // missing unit.
            for (int i = 0, length = split.length; i < length; i += 2) {
                int number = Integer.valueOf(split[i]);
                String unit = split[i + 1];
                if (unit.toLowerCase().substring(0, 1).equals("h")) { //hour
                    hr = number;
                } else if (unit.toLowerCase().substring(0, 1).equals("m")) { //minute
                    min = number;
                } else if (unit.toLowerCase().substring(0, 1).equals("s")) { //second
                    sec = number;
                }
            }
        }
        return new int[]{hr, min, sec};
    }

    public static int[] unboxInts(Integer[] v) {
        int[] r = new int[v.length];
        int i = 0;
        for (Integer t : v) {
            r[i++] = t;
        }
        return r;
    }

    public static <T> String joinArray(T[] array, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = array.length; i < l; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(array[i]);
        }
        return sb.toString();
    }

    public static String joinStringArray(String[] stringArray, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, l = stringArray.length; i < l; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(stringArray[i]);
        }
        return sb.toString();
    }


    public static int[] parseInts(String[] strings) {
        int[] ints = new int[strings.length];
        for (int i = 0, stringsLength = strings.length; i < stringsLength; i++) {
            // Parsing through Double accepts decimal text and truncates it, e.g. "2.7" gives 2.
            ints[i] = Double.valueOf(strings[i]).intValue();
        }
        return ints;
    }

    /**
     * Clears ttsReady even when no engine exists, so the next speak call re-creates the engine.
     */
    public static void releaseSpeech() {
        if (ttsEngine != null) {
            ttsEngine.stop();
            ttsEngine.shutdown();
            ttsEngine = null;
        }
        ttsReady = false;
    }

    public static void stopSpeech() {
        if (ttsEngine != null) ttsEngine.stop();
    }
}
