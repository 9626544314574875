/*
 * EVERY SCREEN EXTENDS THIS CLASS AND OVERRIDES onStatus. onCreate ASKS ONLY FOR THE PERMISSIONS
 * NOT YET GRANTED, AND EACH REFUSAL IN THE ANSWER BECOMES ONE onStatus CALL. STORED INTEGERS GO
 * THROUGH MainApplication.preferences, WHICH ALL SCREENS SHARE. THE SOUND POOL AND THE PROGRESS
 * TEXT ARE BUILT ON FIRST USE AND THEN KEPT, AND THE POOL IS RELEASED IN onDestroy.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ads.Ads;
import core.ImageWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BASE OF EVERY SCREEN: STORED VALUES, THE SCREEN'S STATE, PAGE CHANGES, MESSAGES, SOUNDS, THE
 * PROGRESS TEXT, PERMISSIONS AND ADS. A REFUSED PERMISSION REPORTS onStatus(4) FOR THE CAMERA AND
 * onStatus(5) FOR STORAGE.
 */
public class BaseActivity extends Activity {

	private	static	final	String[]		PERMISSIONS	= { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
	private					int				state		= 0;
	private					SoundPool		soundPool;
	private	final			Map<Integer, Integer>	soundIds	= new HashMap<>();
	private					TextView		progressText;
	private					Ads.Interstitial	interstitial;

	@Override
	protected	void	onCreate	(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// WHEN EVERYTHING IS ALREADY GRANTED NO REQUEST IS MADE, SO NO RESULT AND NO onStatus
		// FOLLOW.
		List<String>	missing	= new ArrayList<>();
		for (String permission : PERMISSIONS) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)	{ missing.add(permission); }
		}
		if (!missing.isEmpty())	{ requestPermissions(missing.toArray(new String[0]), 1); }
	}

	@Override
	public		void	onRequestPermissionsResult	(int requestCode, String[] permissions, int[] grantResults) {

		// BOTH LENGTHS BOUND THE LOOP, SO AN EMPTY ANSWER FROM A CANCELLED REQUEST REPORTS
		// NOTHING. requestCode IS NOT CHECKED. EG CAMERA AND STORAGE BOTH DENIED REPORT
		// onStatus(4), THEN onStatus(5).
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				onStatus(Manifest.permission.CAMERA.equals(permissions[i]) ? 4 : 5);
			}
		}
	}

	/**
	 * THE SCREEN HEARS ITS STATUS HERE: 1 PAGE TRANSITION DONE, 4 CAMERA REFUSED, 5 STORAGE REFUSED.
	 */
	public		void	onStatus	(int state) { }

	public		int		getState	() { return state; }
	public		void	setState	(int state) { this.state = state; }

	/**
	 * apply WRITES IN THE BACKGROUND BUT UPDATES THE IN-MEMORY VALUES AT ONCE, SO A getIntValue
	 * RIGHT AFTER putIntValue SEES THE NEW VALUE.
	 */
	public		int		getIntValue	(String key, int defaultValue) { return MainApplication.preferences(this).getInt(key, defaultValue); }
	public		void	putIntValue	(String key, int value) { MainApplication.preferences(this).edit().putInt(key, value).apply(); }

	/**
	 * OPENS THE SCREEN OF cls AND CLOSES THIS ONE.
	 */
	public		void	openActivity	(Class<?> cls) {

		startActivity(new Intent(this, cls));
		// FINISHING RIGHT AFTER THE START TAKES THIS SCREEN OFF THE BACK STACK, SO BACK DOES NOT
		// RETURN TO IT.
		finish();
	}

	/**
	 * FADES THE SCREEN OUT OVER ms, THEN REPORTS onStatus(1) TO callback.
	 */
	public		void	startPage		(ImageWorker.Callback callback, int ms) {
		// ONLY THE CONTENT VIEW FADES, AND NOTHING HERE RESTORES ITS ALPHA, SO IT STAYS INVISIBLE
		// AFTER THE CALLBACK.
		findViewById(android.R.id.content).animate().alpha(0f).setDuration(ms).withEndAction(() -> callback.onStatus(1));
	}

	/**
	 * type 0 ONLY CLOSES THE MESSAGE; type 1 ALSO CLOSES THE SCREEN.
	 */
	public		void	showMessage		(int titleRes, int messageRes, int buttonRes, int type) {

		// ONLY TYPE 0 CAN BE CANCELLED BY BACK OR AN OUTSIDE TOUCH. TYPE 1 CAN ONLY BE LEFT
		// THROUGH ITS BUTTON, WHICH FINISHES THE SCREEN. ANY OTHER TYPE IS NOT CANCELABLE, AND ITS
		// BUTTON ONLY DISMISSES.
		new AlertDialog.Builder(this)
			.setTitle(titleRes)
			.setMessage(messageRes)
			.setCancelable(type == 0)
			.setPositiveButton(buttonRes, (dialog, which) -> { if (type == 1) { finish(); } })
			.show();
	}

	/**
	 * A SOUND PLAYS WHEN ITS FIRST LOAD COMPLETES, AND AT ONCE ONCE IT IS LOADED.
	 */
	public		void	playSound		(int rawRes) {

		// THE POOL IS MADE ON THE FIRST CALL. load RETURNS BEFORE THE SAMPLE IS READY, SO THE
		// LISTENER PLAYS EACH SAMPLE ONCE ITS LOAD SUCCEEDS (STATUS 0).
		if (soundPool == null) {
			soundPool	= new SoundPool.Builder().build();
			soundPool.setOnLoadCompleteListener((pool, id, status) -> { if (status == 0) { pool.play(id, 1f, 1f, 0, 0, 1f); } });
		}
		Integer		id	= soundIds.get(rawRes);
		// THE FIRST CALL FOR A RESOURCE ONLY LOADS IT, AND THE LISTENER THEN PLAYS IT. LATER CALLS
		// PLAY THE STORED SAMPLE.
		if (id == null)	{ soundIds.put(rawRes, soundPool.load(this, rawRes, 1)); }
		else			{ soundPool.play(id, 1f, 1f, 0, 0, 1f); }
	}

	public		void	setProgressText	(String text) {

		// THE VIEW IS ADDED ONCE, CENTRED ON TOP OF THE CONTENT, AND REUSED. LATER CALLS ONLY
		// CHANGE ITS TEXT AND SHOW IT AGAIN AFTER hideProgress.
		if (progressText == null) {
			progressText	= new TextView(this);
			progressText.setTextSize(32f);
			progressText.setTextColor(Color.WHITE);
			progressText.setBackgroundColor(0xA0000000);
			progressText.setPadding(24, 8, 24, 8);
			addContentView(progressText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		progressText.setText(text);
		progressText.setVisibility(View.VISIBLE);
	}

	public		void	hideProgress	() {
		if (progressText != null)	{ progressText.setVisibility(View.GONE); }
	}

	public		void	loadBanner		(int containerRes, int unitIdRes) {
		((ViewGroup)findViewById(containerRes)).addView(Ads.banner(this, getString(unitIdRes)));
	}

	/**
	 * REPLACES ANY EARLIER ONE. UNTIL THIS HAS RUN, showInterstitial DOES NOTHING.
	 */
	public		void	loadInterstitial(Activity screen, int unitIdRes) { interstitial = new Ads.Interstitial(screen, screen.getString(unitIdRes)); }

	public		void	setupAds		(Activity screen) { Ads.start(screen); }

	public		void	showInterstitial() {
		if (interstitial != null)	{ interstitial.show(); }
	}

	@Override
	protected	void	onDestroy		() {

		if (soundPool != null)	{ soundPool.release(); }
		super.onDestroy();
	}
}
