/*
 * ONLY GETTERS: A COUNT WITH PER-INDEX LABEL, OFFSET, SCALE AND INDEX LOOKUPS, PLUS WHOLE-SOURCE
 * IMAGE, ICON, NAME, TITLE AND SETTINGS.
 */
package app.core;

import android.graphics.Bitmap;

public interface ImageSource {
	
	int					getCount		();
	String				getLabel		(int index);
	String				getName			();
	int					getMode			();
	Bitmap				getImage		();
	Bitmap				getIcon			();
	int					getOffset		(int index);
	int					getOrder		();

	int					getColor		();
	String				getTitle		();
	int					getSize			();
	float				getScale		(int index);
	int					getDuration		();
	
	int					getIndexAt		(int index);
}
