/*
 * An Element sized to its bitmap and placed at left, top by gravity; the bitmap is set after
 * applyParams because applyParams clears it.
 */
package ixdanor;

import android.graphics.Bitmap;

public class ImageElement extends Element {
	public ImageElement(Bitmap bitmap, int left, int top, Anchor gravity) {
		LayoutParams p = new LayoutParams(this);
		p.gravity = gravity;
		p.left = left;
		p.top = top;
		p.width = bitmap.getWidth();
		p.height = bitmap.getHeight();
		p.contentType = ContentType.Image;
		p.imageGravity = gravity;
		applyParams(p);
		imagePart.bitmap = bitmap;
	}
}
