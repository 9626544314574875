/*
 * CONVERTS dp TO PIXELS BY THE SCREEN DENSITY. EG 10 dp AT DENSITY 2 IS 20 PX.
 */
package util;

import android.content.Context;

public class DisplayUtils {

	public	static	float	density	(Context context) { return context.getResources().getDisplayMetrics().density; }

	public	static	float	dpToPx	(Context context, float dp) { return dp * density(context); }
}
