/*
 * STAND-IN for the ad service that the screens' ad calls stand for; no such SDK is served here.
 * It does no network and shows no real ads: a banner is a plain box with the word "Ad", and an
 * interstitial is a plain placeholder dialog that closes. Each keeps the unit id it was made for.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class Ads {

	private	static	boolean	started	= false;

	/** Starts the service; an interstitial shows only once it has started. */
	public	static	void	start	(Context context) { started = true; }

	public	static	View	banner	(Context context, String unitId) {

		TextView	box	= new TextView(context);
		box.setText("Ad");
		box.setContentDescription(unitId);
		box.setGravity(Gravity.CENTER);
		box.setTextColor(0xFF212121);
		box.setBackgroundColor(0xFFBDBDBD);
		box.setMinHeight((int)(50 * context.getResources().getDisplayMetrics().density));
		return	box;
	}

	public	static	final	class	Interstitial {

		private	final	Activity	screen;
		private	final	String		unitId;

		public	Interstitial	(Activity screen, String unitId) {
			this.screen	= screen;
			this.unitId	= unitId;
		}

		public	void	show	() {
			if (started) {
				new AlertDialog.Builder(screen).setTitle("Ad").setMessage(unitId).setPositiveButton("Close", null).show();
			}
		}
	}
}
