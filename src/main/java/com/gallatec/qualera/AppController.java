/*
 * Publishes the running application through a static field that onCreate fills.
 */
package com.gallatec.qualera;

import android.app.Application;

/**
 * The application object, named in the manifest. getInstance gives the running application to code
 * that has no context of its own.
 */
public class AppController extends Application {
	private static AppController instance;

	/**
	 * Returns null if called before Application.onCreate has run.
	 */
	public static AppController getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
