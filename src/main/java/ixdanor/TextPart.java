/*
 * Holds an Element's text area: its bounds, its offset from the owner's top-left, font, colors and
 * shadow settings, and, when multiline, the lines that setText splits out.
 */
package ixdanor;

import android.graphics.Rect;

public final class TextPart {
	public Anchor gravity;
	final Element owner;
	public int offsetX;
	public int offsetY;
	public Rect bounds;
	public String text;
	public int fontSize;
	public int color;
	public int shadowColor;
	public int shadowOffset;
	public boolean multiline;
	public String lines[];

	protected TextPart(Element owner) {
		this.owner = owner;
		offsetX = 0;
		offsetY = 0;
		bounds = new Rect(0, 0, 0, 0);
		text = "";
		shadowOffset = 0;
	}
}
