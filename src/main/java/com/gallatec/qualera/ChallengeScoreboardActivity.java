/*
 * Fills the scoreboard screen from the launching intent's extras: the round and rank texts go into
 * two TextViews, and the JSON board is parsed with the shared Gson into a map, turned into rows by
 * ScoreboardRow.buildRows and listed in a vertical RecyclerView. onCreate sets the layout, then
 * the toolbar, then the board, and finally counts the visit.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.google.gson.internal.LinkedTreeMap;
import com.qualera.challenge.ScoreboardAdapter;
import com.qualera.challenge.ScoreboardRow;
import com.qualera.gen.AppSettings;
import com.qualera.gen.Preferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one round's board from the extras "round", "rank_data" (this user's rank) and "data" (the
 * board as JSON, each column a list in rank order). Tapping a row shares it.
 */
public class ChallengeScoreboardActivity extends AppCompatActivity {
	private static String usageKey = "usage_challengescoreboard";

	/**
	 * Sets the title on both the activity and the toolbar; the back arrow finishes this activity.
	 */
	private void setupToolbar(String title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(title);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * Adds one to the count under usageKey on each onCreate.
	 */
	public static void recordUsage(){
		Preferences.getInstance().addToInt(usageKey, 1, true);
	}
	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}
	private void showBoard() {
		// getExtras returns null when the intent carries no extras, so the launcher must always
		// supply round, rank_data and data.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.round_text)).setText(getString(R.string.challenge_round, extras.getString("round")));
		((TextView) findViewById(R.id.rank_text)).setText(getString(R.string.challenge_rank, extras.getString("rank_data")));
		// Parsing to the raw LinkedTreeMap class keeps the JSON's key order, so columns reach
		// buildRows in the order they appear in the data; the element types are not checked at
		// this point.
		LinkedTreeMap<String, List<String>> board = AppSettings.gson.fromJson(extras.getString("data"), LinkedTreeMap.class);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new ScoreboardAdapter(ScoreboardRow.buildRows(board), this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge_scoreboard);
		setupToolbar(getString(R.string.challenge_scoreboard_name));
		showBoard();
		recordUsage();
	}
}
