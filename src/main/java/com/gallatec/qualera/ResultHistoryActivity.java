/*
 * Shows stored exam results as a scrolling list and lets the user delete all of them. onCreate
 * sets the layout, fixes the toolbar, fills the RecyclerView and then counts one use. Each Element
 * from AppSettings.loadResults is wrapped in a ResultRecord and handed to ResultAdapter. The
 * delete-all menu item asks for confirmation before clearing the results and opening
 * StartActivity. The toolbar arrow and the back button both just finish the screen.
 */
package com.gallatec.qualera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.gallatec.benten.wassce.R;
import com.qualera.adapter.ResultAdapter;
import com.qualera.content.ResultRecord;
import com.qualera.gen.AppSettings;
import com.qualera.gen.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Element;

public class ResultHistoryActivity extends AppCompatActivity {

	/**
	 * Preference key that recordUsage increments and getUsageCounts reports under the same name.
	 */
	private static String usageKey = "usage_resulthistory";

	/**
	 * Builds one row per loaded Element, in the order loadResults returns them; an empty result
	 * list gives an empty list.
	 */
	private void showResults(RecyclerView recyclerView){
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		List<Element> results = AppSettings.loadResults(this);
		List<ResultRecord> records = new ArrayList<>();
		for(Element result : results){
			records.add(new ResultRecord(result));
		}
		recyclerView.setAdapter(new ResultAdapter(records, this));
	}
	private void setupToolbar(String title) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		AppBarLayout.LayoutParams params =(AppBarLayout.LayoutParams) toolbar.getLayoutParams();
		// Clearing the scroll flags keeps the toolbar fixed instead of letting it scroll away with
		// the list.
		params.setScrollFlags(0);
		toolbar.setLayoutParams(params);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(title);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		// The arrow finishes this screen directly rather than going to a parent activity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	public static void recordUsage(){
		// Adds one to the stored counter each time the screen is created.
		Preferences.getInstance().addToInt(usageKey, 1, true);
	}
	/**
	 * Returns a map with a single entry, from usageKey to the stored count.
	 */
	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_history);
		setupToolbar(getString(R.string.result_history_name));
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		// Runs after setContentView and setupToolbar, because the RecyclerView is looked up in the
		// inflated layout.
		showResults(recyclerView);
		recordUsage();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.result_bookmark_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Only the delete-all item is handled here; every item still falls through to the
			// superclass call below.
			case R.id.deleteAllMenu:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.delete_all);
				builder.setMessage(R.string.all_result_will_be_deleted);
				// Results are cleared only on the positive button; the negative button has no
				// listener, so it only dismisses the dialog.
				builder.setPositiveButton(R.string.delete_name, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppSettings.clearResults(getApplicationContext());
						// After clearing, the app goes to StartActivity and a toast confirms the
						// deletion.
						Intent intent = new Intent(getApplicationContext(), StartActivity.class);
						startActivity(intent);
						Toast.makeText(getApplicationContext(), R.string.result_deleted, Toast.LENGTH_LONG).show();
					}
				});
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
