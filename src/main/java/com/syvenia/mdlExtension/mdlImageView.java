/*
 * AN ImageView BUILT FROM A LAYOUT, WHOSE setImage ONLY PASSES THE BITMAP ON TO setImageBitmap.
 */
package com.syvenia.mdlExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class mdlImageView extends ImageView {

	public	mdlImageView	(Context context, AttributeSet attrs) { super(context, attrs); }

	public	void	setImage	(Bitmap bitmap) { setImageBitmap(bitmap); }
}
