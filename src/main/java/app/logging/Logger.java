/*
 * ALL FOUR LEVELS USE ONE TAG, SO A SINGLE LOG FILTER SHOWS EVERYTHING WRITTEN HERE.
 */
package app.logging;

import android.util.Log;

/**
 * WRITES TO android.util.Log UNDER ONE TAG. trace LOGS THE NAME OF THE METHOD THAT CALLS IT.
 */
public class Logger {

	private	static	final	String	TAG	= "PopArtCamera";

	public	static	void	debug	(String message) { Log.d(TAG, message); }
	public	static	void	error	(String message) { Log.e(TAG, message); }
	public	static	void	log		(String message) { Log.i(TAG, message); }
	public	static	void	trace	() {

		// ELEMENT 0 IS trace ITSELF, SO ELEMENT 1 IS ITS CALLER.
		StackTraceElement	caller	= new Throwable().getStackTrace()[1];
		Log.v(TAG, caller.getClassName() + "." + caller.getMethodName());
	}
}
