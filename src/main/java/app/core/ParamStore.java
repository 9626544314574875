/*
 * HOLDS AN OWNER CLASS AND THREE KEYED MAPS FOR STRING, INTEGER AND URI VALUES. THE MAPS START
 * EMPTY, AND THE CONSTRUCTOR ONLY RECORDS THE OWNER.
 */
package app.core;

import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ParamStore implements Serializable {

	private	Class<?>					ownerClass;
	private	Map<String, String>			stringValues	= new HashMap<String, String>();
	private	Map<String, Integer>		intValues		= new HashMap<String, Integer>();
	private	Map<String, Uri>			uriValues		= new HashMap<String, Uri>();

	public ParamStore(Class<?> ownerClass) {
		this.ownerClass	= ownerClass;
	}
}
