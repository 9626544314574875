/*
 * TRACKS WHETHER ANY ACTIVITY IS STARTED AND COUNTS APP LAUNCHES IN THE APP'S PREFERENCES.
 * onCreate REGISTERS THE TRACKER, PUBLISHES THE INSTANCE FOR STATIC ACCESS AND RAISES THE LAUNCH
 * COUNT. THE TRACKER WRITES state AS ACTIVITIES START AND STOP.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.logging.Logger;

import java.util.HashMap;
import java.util.Map;

public	class MainApplication extends Application {
	
	public	static	enum	AppState {
		BACKGROUND,
		RETURNED_TO_FOREGROUND,
		FOREGROUND,
	}

	public	class	ActivityTracker implements Application.ActivityLifecycleCallbacks {
		
		private		int		startedCount	= 0;
		
		@Override
		public void onActivityCreated		(Activity activity, Bundle savedInstanceState) { }

		@Override
		public void onActivityDestroyed		(Activity activity) { }

		@Override
		public void onActivityPaused		(Activity activity) { }

		@Override
		public void onActivityResumed		(Activity activity) { }

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState	) { }

		@Override
		public void onActivityStarted		(Activity activity) {
			
			Logger.trace();
			startedCount++;
			// THE FIRST STARTED ACTIVITY, INCLUDING AT LAUNCH, SETS RETURNED_TO_FOREGROUND. WITH
			// TWO ACTIVITIES: A STARTS (1, RETURNED_TO_FOREGROUND), B STARTS (2, FOREGROUND), A
			// STOPS (1, STILL FOREGROUND), B STOPS (0, BACKGROUND).
			if (startedCount == 1) {
				state	= AppState.RETURNED_TO_FOREGROUND;
			} else if (startedCount > 1) {
				state	= AppState.FOREGROUND;
			}
		}

		@Override
		public void onActivityStopped		(Activity activity) {
			startedCount--;
			if (startedCount == 0) {
				state	= AppState.BACKGROUND;
			}
		}
	}
	
	private		int						launchCount;
 	/**
 	 * NULL UNTIL onCreate RUNS. getAppContext AND getInstance BOTH RETURN IT.
 	 */
 	private static MainApplication instance = null;
	Map<String, String> stringCache	= new HashMap<>();
	Map<String, int[][]> gridCache	= new HashMap<>();
	private	AppState						state			= AppState.FOREGROUND;

	public	static Context getAppContext() {
		return instance;
	}
	public static MainApplication getInstance	() { return instance; }
	/**
	 * THE APP'S PREFERENCES, WHERE THE LAUNCH COUNT AND EVERY KEPT CHOICE LIVE.
	 */
	public static SharedPreferences preferences	(Context context) { return context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE); }
	public          int 	getLaunchCount		() { return launchCount; }

	@Override
	public void onCreate() {
		super.onCreate();

		registerActivityLifecycleCallbacks(new ActivityTracker());
		instance		= this;
		
		SharedPreferences		prefs	= preferences(this);
		// EACH PROCESS START READS THE COUNT, ADDS ONE AND WRITES IT BACK, SO THE FIRST RUN STORES
		// 1. apply WRITES IN THE BACKGROUND AND DOES NOT BLOCK onCreate.
		launchCount	= prefs.getInt("COUNT_EXECUTE"		, 0);
		++launchCount;
		SharedPreferences.Editor	editor	= prefs.edit();
		editor.putInt("COUNT_EXECUTE"	, launchCount);
		editor.apply();
	}
}
