/*
 * THE SCREEN IS BOTH THE STATE HOLDER AND THE CALLBACK, KEPT TWICE UNDER TWO TYPES. A PERIOD ABOVE
 * 0 KEEPS THE TICKS GOING. reset SETS IT TO 0 AND REMOVES ANY PENDING TICK.
 */
package util;

import android.os.Handler;
import android.os.Looper;

import app.core.BaseActivity;
import core.ImageWorker;

/**
 * A screen's helper. setState SETS THE SCREEN'S STATE AND REPORTS onStatus. setProgress(ms)
 * REPORTS onStateChanged(1) ON THE MAIN THREAD EVERY ms UNTIL reset, WHICH REPORTS
 * onReset(0, role).
 */
public class Worker {

	private	final	BaseActivity			screen;
	private	final	ImageWorker.Callback	callback;
	private	final	int						role;
	/**
	 * BOUND TO THE MAIN LOOPER, SO TICKS RUN ON THE UI THREAD WHATEVER THREAD CALLS setProgress.
	 */
	private	final	Handler					handler		= new Handler(Looper.getMainLooper());
	private			int						period;
	private	final	Runnable				tick		= new Runnable() {
		@Override
		public void run() {
			callback.onStateChanged(1);
			// reset MAY RUN INSIDE onStateChanged; THEN NO NEXT TICK IS POSTED.
			if (period > 0)	{ handler.postDelayed(this, period); }
		}
	};

	public <T extends BaseActivity & ImageWorker.Callback> Worker(T screen, int role) {
		this.screen		= screen;
		this.callback	= screen;
		this.role		= role;
	}

	public	void	setState	(int state) {
		screen.setState(state);
		callback.onStatus(state);
	}

	public	void	setProgress	(int period) {
		// REMOVING THE PENDING TICK FIRST KEEPS A SINGLE CHAIN, AND A SECOND CALL RESTARTS IT WITH
		// THE NEW PERIOD. A PERIOD OF 0 OR LESS STILL FIRES ONE TICK AND THEN STOPS.
		handler.removeCallbacks(tick);
		this.period	= period;
		handler.postDelayed(tick, period);
	}

	public	void	reset		() {
		period	= 0;
		handler.removeCallbacks(tick);
		callback.onReset(0, role);
	}
}
