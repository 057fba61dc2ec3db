/*
 * An Element with no image or text, sized width by height at 0,0.
 */
package ixdanor;

public class SpacerElement extends Element {
	public SpacerElement(int width, int height) {
		LayoutParams p = new LayoutParams(this);
		p.gravity = Anchor.LeftTopCorner;
		p.left = 0;
		p.top = 0;
		p.width = width;
		p.height = height;
		p.contentType = ContentType.None;
		p.indexValue = -1;
		applyParams(p);
	}
}
