/*
 * Builds the home screen: the toolbar shows AppSettings.productName, each of seven buttons is
 * bound through bindScreen to open its activity, and the feedback button opens a dialog instead.
 * Every creation of this screen adds one to its usage count.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.AppSettings;
import com.qualera.gen.FeedbackDialogs;
import com.qualera.gen.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub the splash opens: one button per screen, and one for the feedback dialog.
 */
public class StartActivity extends AppCompatActivity {
	private static String usageKey = "usage_start";

	public static void recordUsage(){
		Preferences.getInstance().addToInt(usageKey, 1, true);
	}
	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}
	/**
	 * The layout must contain buttonId; each press starts the given activity class from this
	 * screen.
	 */
	private void bindScreen(int buttonId, final Class<?> screen) {
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(StartActivity.this, screen));
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Set after setSupportActionBar, with the name taken from AppSettings rather than a string
		// resource.
		toolbar.setTitle(AppSettings.productName);
		bindScreen(R.id.btn_select_exam, SelectExamActivity.class);
		bindScreen(R.id.btn_result_history, ResultHistoryActivity.class);
		bindScreen(R.id.btn_school_adviser, SchoolAdviserActivity.class);
		bindScreen(R.id.btn_challenge, ChallengeActivity.class);
		bindScreen(R.id.btn_licence, ProActActivity.class);
		bindScreen(R.id.btn_dictionary, DictionaryActivity.class);
		bindScreen(R.id.btn_assistant, VirtualAssistantActivity.class);
		findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FeedbackDialogs.showFeedbackDialog(StartActivity.this);
			}
		});
		// Counted on every onCreate, not once per app launch.
		recordUsage();
	}
}
