/*
 * k AND l SET THE IMAGE. THEY ROUND ITS CORNERS ONCE AND ASK FOR A REDRAW. onDraw THEN PAINTS THE
 * IMAGE BEFORE THE BUTTON'S OWN DRAWING, SO THE TEXT LIES ON TOP. setButtonType ALSO REDRAWS,
 * WHILE THE IDENTIFICATION ID IS ONLY STORED FOR WHOEVER HANDLES THE CLICK.
 */
package com.syvenia.mdlExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

import app.core.BitmapUtils;
import util.DisplayUtils;

/**
 * A BUTTON THAT DRAWS AN IMAGE, ITS CORNERS ROUNDED BY n dp, UNDER ITS TEXT. BUTTON TYPE 2 KEEPS
 * THE IMAGE'S ASPECT RATIO; ANY OTHER TYPE STRETCHES IT OVER THE BUTTON. THE IDENTIFICATION ID
 * TELLS THE ROW OR ITEM THE BUTTON BELONGS TO.
 */
public class mdlButton extends Button {

	private	int		buttonType			= 0;
	private	int		identificationID	= 0;
	private	Bitmap	image;

	public	mdlButton	(Context context, AttributeSet attrs) { super(context, attrs); }

	public	void	setButtonType		(int type) { buttonType = type; invalidate(); }
	public	int		getIdentificationID	() { return identificationID; }
	public	void	setIdentificationID	(int id) { identificationID = id; }

	/** THE DRAWABLE RESOURCE drawableRes AS THE IMAGE, ITS CORNERS ROUNDED BY n dp. */
	public	void	k	(int drawableRes, int n) { l(BitmapFactory.decodeResource(getResources(), drawableRes), n); }

	/** bitmap AS THE IMAGE, ITS CORNERS ROUNDED BY n dp. */
	public	void	l	(Bitmap bitmap, int n) {

		// n IS CONVERTED FROM dp TO PIXELS AND TRUNCATED. EG n 5 AT DENSITY 2.625 IS 13.125, SO
		// THE RADIUS IS 13 PX.
		image	= BitmapUtils.roundCorners(bitmap, (int)DisplayUtils.dpToPx(getContext(), n));
		invalidate();
	}

	@Override
	protected	void	onDraw	(Canvas canvas) {

		if (image != null) {
			RectF	area	= new RectF(0, 0, getWidth(), getHeight());
			if (buttonType == 2) {
				// FITS THE WHOLE IMAGE AND CENTRES IT. EG A 200x100 IMAGE IN A 100x100 BUTTON
				// GIVES SCALE 0.5 AND INSETS 0 AND 25, SO IT IS DRAWN FROM 0,25 TO 100,75.
				float	scale	= Math.min(area.width() / image.getWidth(), area.height() / image.getHeight());
				area.inset((area.width() - image.getWidth() * scale) / 2, (area.height() - image.getHeight() * scale) / 2);
			}
			canvas.drawBitmap(image, null, area, null);
		}
		super.onDraw(canvas);
	}
}
