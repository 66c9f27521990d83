/*
 * Shows the dictionary layout and wraps its dictionary_view in a DictionaryView, which is
 * dismissed when the activity is destroyed.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.DictionaryView;
import com.qualera.gen.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the dictionary lookup panel. The panel records the usage when it is built.
 */
public class DictionaryActivity extends AppCompatActivity {
	DictionaryView dictionaryView;
	private static String usageKey = "usage_dictionary";

	public static void recordUsage(){
		Preferences.getInstance().addToInt(usageKey, 1, true);
	}
	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dictionary);
		// Built after setContentView so findViewById can find the panel's root; onDestroy relies
		// on this field being set.
		dictionaryView = new DictionaryView(this, findViewById(R.id.dictionary_view));
	}

	@Override
	protected void onDestroy() {
		// Stops speech that is still playing.
		dictionaryView.dismiss();
		// The panel is dismissed before the superclass tears the activity down.
		super.onDestroy();
	}
}
