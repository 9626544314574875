/*
 * A ROW IS MADE WITH create AND FILLED BY ITS SETTERS. THE ImageSource GETTERS READ THOSE FIELDS
 * BACK AND IGNORE THEIR index ARGUMENT, SO EVERY INDEX GIVES THE ONE LABEL, SIZE AND COLOUR.
 * getName AND getTitle BOTH GIVE THE TITLE. getCount, getMode, getIcon AND getDuration ARE FIXED
 * AT 1, 0, null AND 0.
 */
package core;

import android.graphics.Bitmap;

import app.core.ImageSource;

/**
 * ONE ROW OF A COLOUR LIST: ITS COLOUR, A TITLE, ONE LABEL AND THE IMAGE OF ITS BUTTON.
 * getSize IS THE TITLE'S TEXT SIZE; getLabel(0), getScale(0) AND getOffset(0) ARE THE LABEL'S
 * TEXT, TEXT SIZE AND TEXT COLOUR; getOrder IS THE ROW'S INDEX.
 */
public class ColorRow implements ImageSource {

	private	String	title		= "";
	private	float	titleSize;
	private	String	label		= "";
	private	float	labelSize;
	private	int		labelColor;
	private	int		index;
	private	int		color;
	/**
	 * null UNTIL setImage, WHICH MAKES ColorRowAdapter HIDE THE ROW'S BUTTON.
	 */
	private	Bitmap	image;

	public	static	ColorRow	create	() { return new ColorRow(); }

	public	void	setTitle	(String title, float size) { this.title = title; titleSize = size; }
	public	void	setLabel	(String label, float size, int color) { this.label = label; labelSize = size; labelColor = color; }
	public	void	setIndex	(int index) { this.index = index; }
	public	void	setColor	(int color) { this.color = color; }
	public	void	setImage	(Bitmap image) { this.image = image; }

	@Override public	int		getCount	() { return 1; }
	@Override public	String	getLabel	(int index) { return label; }
	@Override public	String	getName		() { return title; }
	@Override public	int		getMode		() { return 0; }
	@Override public	Bitmap	getImage	() { return image; }
	@Override public	Bitmap	getIcon		() { return null; }
	@Override public	int		getOffset	(int index) { return labelColor; }
	@Override public	int		getOrder	() { return index; }
	@Override public	int		getColor	() { return color; }
	@Override public	String	getTitle	() { return title; }
	/**
	 * TRUNCATED, SO A SIZE OF 17.9 GIVES 17.
	 */
	@Override public	int		getSize		() { return (int)titleSize; }
	@Override public	float	getScale	(int index) { return labelSize; }
	@Override public	int		getDuration	() { return 0; }
	@Override public	int		getIndexAt	(int index) { return this.index; }
}
