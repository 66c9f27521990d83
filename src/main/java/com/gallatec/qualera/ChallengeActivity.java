/*
 * Builds the challenge screen: a toolbar whose back arrow closes it, a ViewPager of five fragments
 * linked to a TabLayout, and one lazily created ChallengeData handed out through the
 * ProductProvider callback. onCreate sets the layout before the toolbar and tabs look up their
 * views, then adds one to this screen's usage count.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallatec.benten.wassce.R;
import com.qualera.challenge.ChallengeAboutFragment;
import com.qualera.challenge.ChallengeData;
import com.qualera.challenge.ChallengeRegisterFragment;
import com.qualera.challenge.ChallengeScoreboardFragment;
import com.qualera.challenge.CompeteFragment;
import com.qualera.challenge.NotificationFragment;
import com.qualera.gen.Callbacks;
import com.qualera.gen.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the challenge screens as tabs: about, register, compete, scoreboard and notification.
 * All of them share the one ChallengeData this screen keeps for its life.
 */
public class ChallengeActivity extends AppCompatActivity implements Callbacks.ProductProvider {
	private static String usageKey = "usage_challenge";
	private ChallengeData challengeData;

	/**
	 * The title is set on both the activity and the toolbar, and the back arrow simply finishes
	 * this activity rather than navigating to a parent.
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
	 * Adds one to the count stored under usageKey; onCreate calls it on every creation.
	 */
	public static void recordUsage(){
		Preferences.getInstance().addToInt(usageKey, 1, true);
	}
	/**
	 * Returns a one-entry map from usageKey to its stored count.
	 */
	public static Map<String, Integer> getUsageCounts(){
		Preferences preferences = Preferences.getInstance();
		Map<String, Integer> counts = new HashMap<>();
		counts.put(usageKey, preferences.getIntValue(usageKey));
		return counts;
	}
	private void setupTabs() {
		// The adapter hands back these same instances instead of building new ones in getItem, and
		// their order must match the titles in R.array.challenge_tabs, since both are read by the
		// same position.
		final Fragment[] fragments = {new ChallengeAboutFragment(), new ChallengeRegisterFragment(), new CompeteFragment(), new ChallengeScoreboardFragment(), new NotificationFragment()};
		final String[] titles = getResources().getStringArray(R.array.challenge_tabs);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}
			@Override
			public int getCount() {
				return fragments.length;
			}
			@Override
			public CharSequence getPageTitle(int position) {
				// Expects challenge_tabs to hold an entry for each of the five fragments.
				return titles[position];
			}
		});
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		// Creates one tab per adapter page, labelled from getPageTitle.
		tabs.setupWithViewPager(pager);
	}

	/**
	 * Made on first call, which may come from a fragment restored before onCreate returns.
	 */
	@Override
	public ChallengeData getChallengeData() {
		if (challengeData == null) {
			challengeData = new ChallengeData();
		}
		return challengeData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenge);
		// The layout must be set first because setupToolbar and setupTabs look up views inside it.
		setupToolbar(getString(R.string.challenge_name));
		setupTabs();
		recordUsage();
	}
}
