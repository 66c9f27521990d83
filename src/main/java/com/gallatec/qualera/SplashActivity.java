/*
 * Splash screen that loads app settings, shows the product name and version, and after a
 * RepeatingTask delay of 5000 opens StartActivity and closes itself. The remote activation check
 * is started from onCreate. The task is stopped both when it fires and in onDestroy.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.gallatec.benten.wassce.R;
import com.qualera.gen.AppSettings;
import com.qualera.gen.RepeatingTask;

public class SplashActivity extends AppCompatActivity {
	RepeatingTask delayedTask;
	private void showProductInfo(){
		// Settings must be loaded before productName and productVersion are read below.
		AppSettings.loadSettings(this);
		TextView nameView = (TextView)findViewById(R.id.product_name);
		TextView versionView = (TextView)findViewById(R.id.product_version);
		nameView.setText(AppSettings.productName);
		versionView.setText(String.format("Version %s", AppSettings.productVersion));
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Stopped first so the repeating task does not start StartActivity a second time.
				delayedTask.stop();
				Intent intent = new Intent(getApplicationContext(), StartActivity.class);
				startActivity(intent);
				finish();
			}
		};
		delayedTask = new RepeatingTask(runnable, 5000);
		delayedTask.start();
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		showProductInfo();
		AppSettings.checkActivationRemotely();
	}

	@Override
	protected void onDestroy() {
		// Stopping here keeps a pending run from opening StartActivity after the splash was closed
		// with the back button.
		if(delayedTask != null){
			delayedTask.stop();
		}
		super.onDestroy();
	}
}
