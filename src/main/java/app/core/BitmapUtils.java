/*
 * BUILDS AND ALTERS BITMAPS: TINTING, ROUNDED CORNERS, DECODING, SOLID FILLS AND TEXT LABELS
 * FITTED TO THE BITMAP. EACH HELPER IS STATIC AND WORKS ON ITS OWN. createLabeledBitmap JOINS TWO
 * OF THEM: IT FILLS A NEW MUTABLE BITMAP WITH createSolidBitmap AND THEN DRAWS ON IT WITH
 * drawTextFitted. THE TEXT HELPERS DRAW INTO THE BITMAP THEY ARE GIVEN, SO THAT BITMAP MUST BE
 * MUTABLE.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

public class BitmapUtils extends BitmapFactory {

	/**
	 * RETURNS A NEW BITMAP. EACH RGB CHANNEL OF src IS SCALED BY THE SAME CHANNEL OF color OUT OF
	 * 255, AND NOTHING IS ADDED. SO 0xFF8000 KEEPS RED, ROUGHLY HALVES GREEN AND DROPS BLUE.
	 */
	static public Bitmap tint(Bitmap src, int color) {
		Bitmap		dest	= Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas		canvas	= new Canvas(dest);
		Paint		paint	= new Paint();
		paint.setColorFilter(new LightingColorFilter(color, 0x000000));
		canvas.drawBitmap(src, 0, 0, paint);
		return dest;
	}
	public static Bitmap	roundCorners	(Bitmap bitmap, int roundPixel) {

			int			width	= bitmap.getWidth();
			int			height	= bitmap.getHeight();
			Rect		rect	= new Rect(0, 0, width, height);
			RectF		rectF	= new RectF(0, 0, width, height);
			Paint		paint	= new Paint();

			Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			paint.setAntiAlias(true);
			// THE ROUNDED RECT IS DRAWN FIRST AS A MASK. SRC_IN THEN KEEPS SOURCE PIXELS ONLY
			// WHERE THE MASK IS, WHICH LEAVES THE CORNERS TRANSPARENT. IF THE MODE WERE SET BEFORE
			// THE MASK IS DRAWN, THE EMPTY BITMAP WOULD STAY FULLY TRANSPARENT.
			canvas.drawRoundRect(rectF, roundPixel, roundPixel, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			return output;
	}
	//----------------------
	public	static	Bitmap	decodeBytes			(byte[] bytes) { return decodeBytesWithLength(bytes, bytes.length); }
	//----------------------
	public	static	Bitmap	decodeBytesWithLength(byte[] bytes, int length) { return BitmapFactory.decodeByteArray(bytes, 0, length); }
	//----------------------
	public	static	void	drawTextFitted		(Bitmap bmp, String text, float pSize, int color, int align) { drawTextFitted(bmp, text, pSize, color, false, align); }
	//----------------------
	public	static	void	drawTextFitted		(Bitmap bitmap, String text, float pSize, int color, boolean bold, int align) {

		Paint.FontMetrics				fm;
		float							fh;
		float							tw;
		float	x	= bitmap.getWidth() / 2;
		float	y	= bitmap.getHeight() / 2;
		Paint	p	= new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(pSize);
		p.setColor(color);
		p.setTypeface(bold? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		//	AUTO SIZING: SHRINK ONE STEP PER PASS DOWN TO 10 UNTIL THE MEASURED TEXT FITS
		do {
			fm						= p.getFontMetrics();
			fh	  					= Math.abs(fm.top) + Math.abs(fm.descent);
			tw						= p.measureText(text);
			// THE LOOP STOPS AT SIZE 10 OR BELOW EVEN IF THE TEXT STILL OVERFLOWS. pSize IS A
			// FLOAT, SO 12.5 STEPS TO 11.5, THEN 10.5, AND STOPS AT 9.5. A START OF 10 OR LESS IS
			// MEASURED ONCE AND NEVER SHRUNK.
			if (10 >= pSize || (bitmap.getHeight() >= fh && bitmap.getWidth() >= tw)) {
				break;
			}
			p.setTextSize(--pSize);
		} while (true);
		//	ALIGN 1-3 TOP, 4-6 MIDDLE, 7-9 BOTTOM; 1/4/7 LEFT, 2/5/8 CENTER, 3/6/9 RIGHT
		switch (align) {
			case 1:
			case 4:
			case 7:
				x = 5;
				break;
			case 2:
			case 5:
			case 8:
				x = x - tw / 2;
				break;
			case 3:
			case 6:
			case 9:
				x = bitmap.getWidth() - tw - 5;
				break;
			// ANY align OUTSIDE 1 TO 9 PUTS x AND y AT 0. y IS THE BASELINE, SO MOST OF THE TEXT
			// THEN LIES ABOVE THE BITMAP.
			default:
				x = 0;
				break;
		}
		switch (align) {
			case 4:
			case 5:
			case 6:
				y = y - (fm.ascent + fm.descent) / 2;
				break;
			case 1:
			case 2:
			case 3:
				// ascent IS NEGATIVE, SO WITH ascent -30 AND descent 8 THE BASELINE LANDS AT 22 +
				// 5 = 27 PIXELS FROM THE TOP.
				y = -(fm.ascent + fm.descent) + 5;
				break;
			case 7:
			case 8:
			case 9:
				y = bitmap.getHeight() - 5;
				break;
			default:
				y = 0;
				break;
		}
		// THE CANVAS DRAWS INTO bitmap ITSELF. AN IMMUTABLE BITMAP MAKES THE CANVAS CONSTRUCTOR
		// THROW.
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, x, y, p);
	}
	//----------------------
	public	static	Bitmap	createSolidBitmap	(int color, int width, int height) {

		Bitmap			ret		= Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas			canvas	= new Canvas(ret);
		Paint			paint	= new Paint();

		paint.setColor(color);
		canvas.drawRect(0, 0, width, height, paint);
		return	ret;
	}
	//----------------------
	@SuppressLint("NewApi")
	public	static	Bitmap	loadMutableBitmap	(Context context, int id) {

		BitmapFactory.Options	options	= new BitmapFactory.Options();
		options.inMutable				= true;
		return BitmapFactory.decodeResource(context.getResources(), id, options);
	}
	//----------------------
	static	public	Bitmap	createLabeledBitmap	(
		int width, int height, String text, float pSize, int color,	boolean bold, int align, int baseColor
	) {
		
		Bitmap	ret		= createSolidBitmap(baseColor, width, height);

		drawTextFitted	(ret, text, pSize, color, bold, align);

		return	ret;
	}
}
