/*
 * Application subclass whose onCreate only defers to the platform's default startup.
 */
package com.ralletec.RugbyTry;

import android.app.Application;

public class App extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
