/*
 * Holds one text slot's appearance for drawLogoText. A new slot starts hidden and black, with text
 * size 12 pixels and the font file DroidSans.ttf.
 */
package ru.zalritia.android.geocam.logo;

public final class TextStyle {
	public boolean bold;
	public int color;
	public String fontFile;
	public int leftOffset;
	public int maxWidth;
	public String text;
	public int textSize;
	public boolean underline;
	public boolean italic;
	public boolean visible;

	public TextStyle(String text2) {
		text = text2;
		maxWidth = -1;
		color = 0xFF000000;
		fontFile = "DroidSans.ttf";
		leftOffset = 0;
		textSize = 12;
		bold = false;
		italic = false;
		underline = false;
		visible = false;
	}
}
