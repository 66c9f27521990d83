/*
 * Sets up the licence screen: a toolbar with a back arrow, four fragments in a ViewPager tied to a
 * TabLayout, and a usage count. As a ReceiverControl it creates an SmsReceiverManager on the first
 * call to start and starts it on every call, and onDestroy stops it only if one was ever made.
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
import com.qualera.gen.Preferences;
import com.qualera.gen.SmsReceiver;
import com.qualera.gen.SmsReceiverManager;
import com.qualera.license.ActivationKeyFragment;
import com.qualera.license.ActivationPinFragment;
import com.qualera.license.PayFragment;
import com.qualera.license.TermsFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts the licence screens as tabs: pay, activation key, activation PIN and terms. The PIN tab
 * starts the SMS receiver through start(); it is stopped when this screen goes.
 */
public class ProActActivity extends AppCompatActivity implements SmsReceiver.ReceiverControl {
	private static String usageKey = "usage_proact";
	/**
	 * Stays null until start is first called, so a visit that never reaches that call never
	 * creates a manager.
	 */
	private SmsReceiverManager smsManager;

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
		// The order must line up with the entries of R.array.licence_tabs, since getPageTitle
		// reads titles by the same position.
		final Fragment[] fragments = {new PayFragment(), new ActivationKeyFragment(), new ActivationPinFragment(), new TermsFragment()};
		final String[] titles = getResources().getStringArray(R.array.licence_tabs);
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
				return titles[position];
			}
		});
		TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
		tabs.setupWithViewPager(pager);
	}

	@Override
	public void start() {
		// Created once and reused, so repeated start calls go to the same manager rather than
		// making a second one.
		if (smsManager == null) {
			smsManager = new SmsReceiverManager(this);
		}
		smsManager.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_act);
		setupToolbar(getString(R.string.licence_name));
		setupTabs();
		recordUsage();
	}

	@Override
	protected void onDestroy() {
		// The null check covers visits where start was never called.
		if (smsManager != null) {
			smsManager.stop();
		}
		super.onDestroy();
	}
}
