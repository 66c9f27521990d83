/*
 * Holds one challenge's configuration and the local user's state. The constructor reads an
 * encrypted asset, decrypts it with DES, parses the JSON into subject lists, per-round start
 * offsets and a shared round duration, then overlays any saved profile. The round methods turn the
 * timeline into start, active, close and end times against the current clock. The save and load
 * methods keep their data in preferences as JSON, and the results, scoreboard and ranks loaders
 * fall back to empty collections when nothing is stored or parsing fails.
 */
package com.qualera.challenge;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.gallatec.qualera.AppController;
import com.qualera.gen.AppSettings;
import com.qualera.gen.CryptoUtils;
import com.qualera.gen.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Challenge settings come from an encrypted asset. Profile, results, scoreboard, ranks and
 * notification are kept in preferences under "c_sk", "c_rk", "c_sbd", "c_rnk" and "c_not".
 */
public class ChallengeData {
    public String about = "";
    public int noSubjects = 0;
    public int noCompetition = 0;
    /**
     * Start offset in seconds for each round, indexed by round minus one; getStartTime adds it to
     * a fixed base time.
     */
    public Integer[] timeline = null;
    public List<String> subjects = new ArrayList<>();
    public List<String> comSubjects = new ArrayList<>();
    public List<String> competition = new ArrayList<>();
    /**
     * Length of every round in seconds; all rounds share it.
     */
    public int duration = 0;
    public String name = "";
    public String phone = "";
    public String network = "";
    public String state = "";
    public String gender = "";
    /**
     * One slot per subject the user must pick, with empty strings marking slots not yet filled.
     */
    public String[] selectedSubjects;

    public ChallengeData() {
        String json = null, secret = "CHALLENGE_KEY_PLACEHOLDER";

        AppController app = AppController.getInstance();
        Context context = app.getApplicationContext();
        String encrypted = FileUtils.readAsset(context, AppSettings.ducFile, true);
        // A decryption failure is swallowed here, leaving json null for the parse below.
        try {
            json = CryptoUtils.decryptDes(encrypted, secret);
        }
        catch (Exception e) {}
        LinkedHashMap<String, String> jsonAsMap = new LinkedHashMap<>();
        // Every value in the decrypted JSON must be a string: counts are parsed with
        // Integer.valueOf, and the lists are themselves JSON text that is parsed a second time.
        Map<String, String> map = AppSettings.gson.fromJson(json, jsonAsMap.getClass());
        about = map.get("about");
        noSubjects = Integer.valueOf(map.get("no_subjects"));
        noCompetition = Integer.valueOf(map.get("no_competition"));
        // subjects.getClass() is ArrayList, so Gson builds an untyped list whose elements are
        // strings when the JSON holds a string array.
        subjects = AppSettings.gson.fromJson(map.get("subjects"), subjects.getClass());
        comSubjects = AppSettings.gson.fromJson(map.get("com_subjects"), comSubjects.getClass());
        competition = AppSettings.gson.fromJson(map.get("competition"), competition.getClass());
        // The sized array is only used for its class, Integer[]; Gson returns a new array whose
        // length comes from the JSON, not from noCompetition.
        timeline = new Integer[noCompetition];
        timeline = AppSettings.gson.fromJson(map.get("timeline"), timeline.getClass());
        duration = Integer.valueOf(map.get("duration"));

        // Example: noSubjects 4 and comSubjects [A, B] give [A, B, "", ""], and hasAllSubjects
        // stays false until the empty slots are filled.
        selectedSubjects = new String[noSubjects];
        for (int i = 0; i < noSubjects; i++) {
            if(i < comSubjects.size())
                selectedSubjects[i] = comSubjects.get(i);
            else
                selectedSubjects[i] = "";
        }
        // Runs last so that a saved profile replaces the prefilled subject slots.
        loadProfile();
    }

    public Map<String, String> toProfileMap() {
        Map<String, String> values = new HashMap<>();
        values.put("name", name);
        values.put("phone", phone);
        values.put("network", network);
        values.put("state", state);
        values.put("gender", gender);
        // Subjects are nested as a JSON string inside the map, which is the form loadProfile reads
        // back.
        values.put("subjects", AppSettings.gson.toJson(selectedSubjects));
        return values;
    }

    /**
     * Rounds are 1-based: round 1 reads timeline[0], and round 0 or a round past the array throws
     * ArrayIndexOutOfBoundsException. The base DateTime is built in the default time zone, so
     * offsets count from local midnight of that day. For example, an offset of 3600 gives 01:00.
     */
    public DateTime getStartTime(int round) {
        return new DateTime(1970, 1, 1, 0, 0, 0).plusSeconds(timeline[round-1]);
    }

    /**
     * Reads the whole results map, changes it and writes it back; saving a round again replaces
     * its earlier result.
     */
    public void saveResult(int round, LinkedTreeMap<String, String> result) {
        Map<String, LinkedTreeMap<String, String>> allResults = loadResults();
        allResults.put(String.valueOf(round), result);
        AppSettings.storePref("c_rk", AppSettings.gson.toJson(allResults));
    }

    public void saveNotification(String text) {
        AppSettings.storePref("c_not", text);
    }

    public void saveScoreboard(List<LinkedTreeMap<String, List<String>>> rankings) {
        AppSettings.storePref("c_sbd", AppSettings.gson.toJson(rankings));
    }

    public void saveProfile() {
        Map<String, String> values = toProfileMap();
        AppSettings.storePref("c_sk", AppSettings.gson.toJson(values));
    }

    public void saveRanks(List<String> ranks) {
        AppSettings.storePref("c_rnk", AppSettings.gson.toJson(ranks));
    }

    public boolean hasNotStarted(int round) {
        DateTime now = DateTime.now();
        DateTime start = getStartTime(round);
        return (now.getMillis() < start.getMillis());
    }

    /**
     * Keeps the constructor defaults when nothing is saved. Keys missing from the saved map set
     * their fields to null. A parse failure is swallowed partway through, so fields assigned
     * before it keep their new values.
     */
    public void loadProfile() {
        String json = AppSettings.readPref("c_sk");
        if(json == null || json.length() == 0)
            return;
        try {
            LinkedHashMap<String, String> jsonAsMap = new LinkedHashMap<>();
            Map<String, String> map = AppSettings.gson.fromJson(json, jsonAsMap.getClass());
            name = map.get("name");
            phone = map.get("phone");
            network = map.get("network");
            state = map.get("state");
            gender = map.get("gender");
            String subsJson = map.get("subjects");
            // selectedSubjects.getClass() is String[], so the saved array replaces the prefilled
            // one and its length may differ from noSubjects.
            selectedSubjects = AppSettings.gson.fromJson(subsJson, selectedSubjects.getClass());
        }
        catch (Exception ex) {}
    }

    /**
     * The start is inclusive and the end exclusive. For example, a start of 10:00 and a duration
     * of 1800 make the round active from 10:00 up to, but not including, 10:30.
     */
    public boolean isActive(int round) {
        DateTime now = DateTime.now();
        DateTime start = getStartTime(round);
        DateTime end = start.plusSeconds(duration);
        return (now.getMillis() >= start.getMillis() && now.getMillis() < end.getMillis());
    }

    /**
     * Passing the raw map class makes Gson return nested objects as LinkedTreeMap values. The
     * empty LinkedHashMap is returned when no results are stored or parsing throws.
     */
    public Map<String, LinkedTreeMap<String, String>> loadResults() {

        LinkedHashMap<String, LinkedTreeMap<String, String>> jsonAsMap = new LinkedHashMap<>();
        Map<String, LinkedTreeMap<String, String>> map = jsonAsMap;
        String json = AppSettings.readPref("c_rk");
        try {
            if (json != null && json.length() != 0)
                map = AppSettings.gson.fromJson(json, jsonAsMap.getClass());
        }
        catch (Exception ex) {}
        return map;
    }

    public boolean hasResult(int round) {
        Map<String, LinkedTreeMap<String, String>> allResults = loadResults();
        return allResults.containsKey(String.valueOf(round));
    }

    public List<LinkedTreeMap<String, List<String>>> loadScoreboard() {
        List<LinkedTreeMap<String, List<String>>> rankings = new ArrayList<>();
        try {
            String rankingsJson = AppSettings.readPref("c_sbd");
            if (rankingsJson != null && rankingsJson.length() > 0) {
                rankings = AppSettings.gson.fromJson(rankingsJson, rankings.getClass());
            }
        }
        catch (Exception ex) {
            rankings = new ArrayList<>();
        }
        return rankings;
    }

    /**
     * A round counts as finished only when it has a saved result and RoundResult reports that
     * result as sent.
     */
    public boolean isFinished(int round) {
        Map<String, LinkedTreeMap<String, String>> allResults = loadResults();
        if(!allResults.containsKey(String.valueOf(round))) {
            return false;
        }
        RoundResult roundResult = new RoundResult(allResults.get(String.valueOf(round)));
        return roundResult.sent;
    }

    public List<String> loadRanks() {
        List<String> ranks = new ArrayList<>();
        String json = AppSettings.readPref("c_rnk");
        try {
            if (json != null && json.length() != 0)
                ranks = AppSettings.gson.fromJson(json, ranks.getClass());
        }
        catch (Exception ex) {
        }
        return ranks;
    }

    /**
     * Results are accepted until one hour after the round ends; there is no lower bound, so this
     * is also true before the round starts.
     */
    public boolean isAcceptingResults(int round) {
        DateTime now = DateTime.now();
        DateTime start = getStartTime(round);
        DateTime end = start.plusSeconds(duration).plusHours(1);
        return (now.getMillis() <= end.getMillis());
    }

    /**
     * Goes negative once the close time has passed; the close time is the same as getEndTime.
     */
    public int secondsUntilClose(int round) {
        DateTime now = DateTime.now();
        DateTime start = getStartTime(round);
        DateTime end = start.plusSeconds(duration).plusHours(1);
        Seconds seconds = Seconds.secondsBetween(now, end);
        return seconds.getSeconds();
    }

    public String loadNotification() {
        String text = AppSettings.readPref("c_not");
        return text;
    }

    /**
     * Subtracts the seconds elapsed since the start from duration and clamps the result at zero.
     * For example, duration 600 at 200 seconds in gives 400. Before the start, the elapsed time is
     * negative, so the result exceeds duration.
     */
    public int remainingSeconds(int round) {
        Seconds seconds = Seconds.secondsBetween(getStartTime(round), DateTime.now());
        return Math.max(0, duration - seconds.getSeconds());
    }

    /**
     * Any empty profile field or empty subject slot makes the profile incomplete.
     */
    public boolean isProfileComplete() {
        return name.length() > 0 && phone.length() > 0 && network.length() > 0
                && gender.length() > 0 && state.length() > 0 && hasAllSubjects();
    }

    /**
     * This end includes the one-hour grace period, unlike the end that isActive uses.
     */
    public DateTime getEndTime(int round) {
        return getStartTime(round).plusSeconds(duration).plusHours(1);
    }

    /**
     * An empty selectedSubjects array counts as having all subjects.
     */
    public boolean hasAllSubjects() {
        boolean hasAll = true;
        for (String sub: selectedSubjects) {
            if(sub.length() == 0) {
                hasAll = false;
                break;
            }
        }
        return hasAll;
    }


}
