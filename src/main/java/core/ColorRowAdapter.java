/*
 * EVERY getView REBUILDS THE ROW. IT EMPTIES THE LIST LAYOUT AND ADDS TWO NEW TEXT VIEWS, SO A
 * RECYCLED VIEW NEVER KEEPS AN OLD ROW'S TEXT. BOTH TEXTS USE getOffset(0) AS THEIR COLOUR. THE
 * SCREEN MUST BE BOTH A Context AND A CLICK LISTENER, AND IT GETS EVERY BUTTON'S CLICKS.
 */
package core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvenia.mdlExtension.mdlButton;

import app.core.ImageSource;

import java.util.List;

/**
 * SHOWS EACH ROW'S COLOUR IN THE PREFIX IMAGE AND BEHIND ITS TEXT, ITS TITLE AND LABEL IN THE
 * ROW'S LIST LAYOUT, AND ITS IMAGE ON THE SUFFIX BUTTON, WHICH CARRIES THE ROW'S INDEX AS ITS
 * IDENTIFICATION ID AND SENDS ITS CLICKS TO THE SCREEN. A ROW WITHOUT AN IMAGE HAS NO BUTTON.
 */
public class ColorRowAdapter extends ArrayAdapter<ImageSource> {

	private	final	View.OnClickListener	screen;
	private	final	int						layoutId, prefixId, suffixId, listId;

	public <T extends Context & View.OnClickListener> ColorRowAdapter(T screen, ListView listView, int layoutId, int prefixId, int suffixId, int listId, List<ImageSource> rows) {

		super(screen, layoutId, rows);
		this.screen		= screen;
		this.layoutId	= layoutId;
		this.prefixId	= prefixId;
		this.suffixId	= suffixId;
		this.listId		= listId;
	}

	@Override
	public	View	getView	(int position, View convertView, ViewGroup parent) {

		// A NEW VIEW IS INFLATED WITHOUT ATTACHING IT, AS AN ADAPTER MUST. A RECYCLED VIEW IS
		// TAKEN TO COME FROM THE SAME layoutId.
		View			view	= convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		ImageSource		row		= getItem(position);
		LinearLayout	list	= view.findViewById(listId);
		mdlButton		button	= view.findViewById(suffixId);

		view.findViewById(prefixId).setBackgroundColor(row.getColor());
		list.setBackgroundColor(row.getColor());
		list.removeAllViews();
		list.addView(text(row.getTitle(), row.getSize(), row.getOffset(0)));
		list.addView(text(row.getLabel(0), row.getScale(0), row.getOffset(0)));
		// THE VISIBILITY IS SET ON EVERY BIND, SO A RECYCLED VIEW HIDES A BUTTON LEFT OVER FROM AN
		// EARLIER ROW THAT HAD AN IMAGE.
		button.setVisibility(row.getImage() == null ? View.GONE : View.VISIBLE);
		if (row.getImage() != null) {
			// TYPE 2 KEEPS THE IMAGE'S RATIO, AND THE CORNERS ROUND BY 5 dp. THE ROUNDING IS DONE
			// AGAIN ON EVERY BIND.
			button.setButtonType(2);
			button.l(row.getImage(), 5);
			button.setIdentificationID(row.getOrder());
			button.setOnClickListener(screen);
		}
		return	view;
	}

	private	TextView	text	(String text, float size, int color) {

		TextView	view	= new TextView(getContext());
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(color);
		return	view;
	}
}
