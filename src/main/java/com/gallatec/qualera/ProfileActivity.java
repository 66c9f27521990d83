/*
 * Reads the count kept under usage_profile and returns it in a map of one entry; with no
 * recordUsage in this class, nothing here raises that count.
 */
package com.gallatec.qualera;

import android.support.v7.app.AppCompatActivity;

import com.qualera.gen.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Named by AppSettings.collectUsageCounts only; this screen is not part of the app yet.
 */
public class ProfileActivity extends AppCompatActivity {
	private static String usageKey = "usage_profile";

	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}
}
