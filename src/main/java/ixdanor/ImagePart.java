/*
 * Holds an Element's image area: bounds in the owner's space, offset from the owner's top-left,
 * the bitmap and its alignment.
 */
package ixdanor;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class ImagePart {
	public Anchor gravity;
	final Element owner;
	public int offsetX;
	public int offsetY;
	public Rect bounds;
	public Bitmap bitmap;

	protected ImagePart(Element owner) {
		this.owner = owner;
		offsetX = 0;
		offsetY = 0;
		bounds = new Rect(0, 0, 0, 0);
		bitmap = null;
	}
}
