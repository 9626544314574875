/*
 * THREE FIXED OPAQUE COLOURS, PLUS WRAPPERS OF Color'S CHANNEL GETTERS, EACH GIVING 0 TO 255.
 */
package core;

import android.graphics.Color;

/**
 * THE APP'S OWN COLOURS (FULL OPAQUE ARGB) AND THE CHANNELS OF A COLOUR.
 */
public class ColorPalette {

	public	static	final	int	DARK	= 0xFF212121;
	public	static	final	int	LIGHT	= 0xFFFAFAFA;
	public	static	final	int	ACCENT	= 0xFFFFC107;

	public	static	int	red		(int color) { return Color.red(color); }
	public	static	int	green	(int color) { return Color.green(color); }
	public	static	int	blue	(int color) { return Color.blue(color); }
}
