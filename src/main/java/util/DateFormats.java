/*
 * FORMATS THE CURRENT TIME WITH Locale.US, SO THE DIGITS DO NOT DEPEND ON THE DEVICE'S LANGUAGE.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

	/**
	 * THE CURRENT TIME IN A SimpleDateFormat PATTERN.
	 */
	public	static	String	format	(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
