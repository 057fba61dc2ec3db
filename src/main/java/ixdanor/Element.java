/*
 * Forms a tree of rectangular nodes that lay out from LayoutParams, draw onto an ImageCanvas and
 * route touch input. Each node's bounds lie in its parent's space, offset by the parent's scroll,
 * and draw and findAtPoint both map into child space that way. Touch works in two steps that share
 * layerMask: hitTestLayer sets one layer bit on the pressed node and its ancestors, then
 * dragInLayer and removeFromLayer follow that bit back to the same node, and removeFromLayer
 * clears it. Events bubble toward the root until a hook returns true.
 */
package ixdanor;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

public class Element {
	protected Element parent = null;
	/**
	 * Null until the first addChild; every loop over it checks for null first.
	 */
	public ArrayList children = null;
	public Rect bounds = new Rect(0, 0, 0, 0);
	public boolean active = true;
	public boolean visible = true;
	public int index = -1;
	protected Anchor anchor = Anchor.LeftTopCorner;
	protected int originX = 0;
	protected int originY = 0;
	/**
	 * Bit n marks this element as on the chain last pressed in layer n; Java int shifts use only
	 * the low five bits, so layer 32 aliases layer 0.
	 */
	protected int layerMask = 0;
	protected boolean fixedSize = false;
	protected int scrollX = 0;
	protected int scrollY = 0;
	protected int sortOrder = -1;
	public Object userData = null;
	protected ImagePart imagePart = new ImagePart(this);
	protected TextPart textPart = new TextPart(this);

	/**
	 * Pixels returns value unchanged; Percentage scales extent with integer division, so value 25
	 * of extent 200 gives 50 and value 50 of extent 99 gives 49.
	 */
	private int resolveSize(LayoutParams p, int value, int extent) {
		int result;
		result = 0;
		switch (p.sizeUnit) {
			case Pixels:
				result = value;
				break;
			case Percentage:
				result = extent * value / 100;
				break;
		}
		return result;
	}

	/**
	 * Depth-first, checking this node before its children in list order; returns the first match
	 * or null.
	 */
	public Element findByIndex(int index) {
		Element result;
		result = this;
		if (index != this.index)
			if (children != null) {
				result = null;
				for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
					Element element = (Element)iterator.next();
					result = element.findByIndex(index);
					if (result != null)
						return result;
				}

			} else {
				result = null;
			}
		return result;
	}

	// marks the chain under the point as belonging to the given layer
	public Element hitTestLayer(int layer, int x, int y) {
		Element found = findAtPoint(x, y);
		Element hit;
		// Bubbles from the deepest hit up to the root; the first onPress returning true is
		// returned, and if none does the result is null.
		for (hit = found; hit != null; hit = hit.parent)
			if (hit.onPress(x, y))
				break;

		Element marked;
		for (marked = found; marked != null; marked = marked.parent)
			marked.layerMask |= 1 << layer;

		return hit;
	}

	/**
	 * Follows the bit left by hitTestLayer, not the current point, so the drag still reaches the
	 * pressed element after the finger leaves it.
	 */
	public Element dragInLayer(int layer, int downX, int downY, int lastX, int lastY, int x, int y) {
		Element hit = findInLayer(layer);
		for (; hit != null; hit = hit.parent)
			if (hit.onDrag(downX, downY, lastX, lastY, x, y))
				break;

		return hit;
	}

	/**
	 * Lays out this element and its direct children only; grandchildren get no onLayout call here.
	 */
	public void prepareAll() {
		onLayout();
		if (children != null)
			for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
				Element e = (Element)iterator.next();
				e.onLayout();
			}

	}

	protected void setOrigin(int x, int y, Anchor anchor) {
		originX = x;
		originY = y;
		this.anchor = anchor;
		ImageCanvas.placeRect(bounds, originX, originY, this.anchor);
		if (parent != null)
			parent.onChildAdded(this);
	}

	public void onChildAdded(Element element) {
	}

	/**
	 * With a border atlas, the size comes from the fillChar glyph unless width and height are both
	 * positive, and the origin is read back from bounds by gravity; otherwise bounds is width by
	 * height placed at left, top.
	 */
	protected void applyParams(LayoutParams p) {
		if (p.border != null) {
			Rect rect;
			rect = new Rect();
			p.border.getGlyphRect(p.fillChar, rect);
			if (p.width > 0 && p.height > 0) {
				bounds.set(0, 0, p.width, p.height);
				ImageCanvas.alignRect(rect, bounds, p.gravity);
			} else {
				bounds.set(rect);
			}
			setOrigin(ImageCanvas.getAnchorX(bounds, p.gravity), ImageCanvas.getAnchorY(bounds, p.gravity), p.gravity);
		} else {
			bounds.set(0, 0, p.width, p.height);
			setOrigin(p.left, p.top, p.gravity);
		}
		// Clears the bitmap, so ImageElement assigns its own after this call.
		imagePart.bitmap = null;
		imagePart.gravity = p.imageGravity;
		textPart.gravity = p.textGravity;
		visible = p.visibleFlag;
		active = p.activeFlag;
		index = p.indexValue;
		sortOrder = p.sortOrderValue;
		userData = p.userDataValue;
		textPart.fontSize = p.fontSize;
		textPart.color = p.color;
		textPart.shadowColor = p.shadowColor;
		textPart.multiline = p.multiline;
		textPart.shadowOffset = p.shadowOffset;
		// Runs after multiline is copied because setText decides from it whether to split lines.
		setText(p.text);

		// For ImageAboveText with height 100, Percentage units, imageSize 60 and textSize 40, the
		// image gets the top 60 pixels and the text the bottom 40; None leaves both part
		// rectangles unchanged.
		switch (p.contentType) {
			case Image:
				imagePart.bounds.set(bounds);
				break;
			case Text:
				textPart.bounds.set(bounds);
				break;
			case ImageAndText:
				imagePart.bounds.set(bounds);
				textPart.bounds.set(bounds);
				break;
			case ImageAboveText:
				imagePart.bounds.set(bounds);
				textPart.bounds.set(bounds);
				imagePart.bounds.bottom = imagePart.bounds.top + resolveSize(p, p.imageSize, bounds.height());
				textPart.bounds.top = textPart.bounds.bottom - resolveSize(p, p.textSize, bounds.height());
				break;
			case ImageUnderText:
				imagePart.bounds.set(bounds);
				textPart.bounds.set(bounds);
				imagePart.bounds.top = imagePart.bounds.bottom - resolveSize(p, p.imageSize, bounds.height());
				textPart.bounds.bottom = textPart.bounds.top + resolveSize(p, p.textSize, bounds.height());
				break;
			case LeftImageRightText:
				imagePart.bounds.set(bounds);
				textPart.bounds.set(bounds);
				imagePart.bounds.right = imagePart.bounds.left + resolveSize(p, p.imageSize, bounds.width());
				textPart.bounds.left = textPart.bounds.right - resolveSize(p, p.textSize, bounds.width());
				break;
			case RightImageLeftText:
				imagePart.bounds.set(bounds);
				textPart.bounds.set(bounds);
				imagePart.bounds.left = imagePart.bounds.right - resolveSize(p, p.imageSize, bounds.width());
				textPart.bounds.right = textPart.bounds.left + resolveSize(p, p.textSize, bounds.width());
				break;
		}
		// For example, LeftImageRightText with width 200 and textSize 80 pixels gives the text an
		// offsetX of 120.
		imagePart.offsetX = imagePart.bounds.left - bounds.left;
		imagePart.offsetY = imagePart.bounds.top - bounds.top;
		textPart.offsetX = textPart.bounds.left - bounds.left;
		textPart.offsetY = textPart.bounds.top - bounds.top;
	}

	/**
	 * save and restore keep the clip and translation from reaching siblings; later children paint
	 * over earlier ones.
	 */
	public void draw(ImageCanvas canvas) {
		if (visible) {
			canvas.save();
			canvas.clipRect(bounds);
			drawParts(canvas);
			if (children != null) {
				canvas.translate(bounds.left - scrollX, bounds.top - scrollY);
				for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
					Element element = (Element)iterator.next();
					element.draw(canvas);
				}

			}
			canvas.restore();
		}
	}

	/**
	 * text must not be null, because drawText calls length() on it.
	 */
	public void setText(String text) {
		textPart.text = text;
		if (textPart.multiline)
			textPart.lines = text.split("\n");
		else
			textPart.lines = null;
	}

	public boolean onTap(int x, int y) {
		return false;
	}

	public boolean onDrag(int downX, int downY, int lastX, int lastY, int x, int y) {
		return false;
	}

	// deepest element of the layer; falls back to this one when no child matches
	protected Element findInLayer(int layer) {
		Element result;
		result = this;
		// A node without the layer bit, or one that is hidden or inactive, cuts off its whole
		// subtree.
		if ((layerMask & (1 << layer)) == 0 || !visible || !active) {
			result = null;
		} else
			if (children != null) {
				for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
					Element element = (Element)iterator.next();
					Element found = element.findInLayer(layer);
					if (found != null)
						return found;
				}

			}
		return result;
	}

	// deepest element under the point; falls back to this one when no child matches
	protected Element findAtPoint(int x, int y) {
		Element result;
		result = this;
		if (!visible || !active) {
			result = null;
		} else
			if (!bounds.contains(x, y)) {
				result = null;
			} else
				if (children != null) {
					for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
						Element element = (Element)iterator.next();
						// With bounds.left 50, scrollX 10 and x 70, the child tests 30.
						Element found = element.findAtPoint((x - bounds.left) + scrollX, (y - bounds.top) + scrollY);
						if (found != null)
							return found;
					}

				}
		return result;
	}

	/**
	 * Taps the element pressed in this layer, bubbling onTap upward, then clears the layer bit
	 * along that chain whether or not the tap was taken.
	 */
	public Element removeFromLayer(int layer, int x, int y) {
		Element removed;
		Element hit;
		removed = findInLayer(layer);
		hit = removed;
		for (; hit != null; hit = hit.parent)
			if (hit.onTap(x, y))
				break;

		for (; removed != null; removed = removed.parent)
			removed.layerMask -= removed.layerMask & (1 << layer);

		return hit;
	}

	public void onLayout() {
	}

	public void onParentSet(Element element) {
	}

	public void drawParts(ImageCanvas canvas) {
		drawImage(canvas);
		drawText(canvas);
	}

	public void clearLayers() {
		layerMask = 0;
		if (children != null)
			for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
				Element element = (Element)iterator.next();
				element.clearLayers();
			}

	}

	public void clearLayer(int layer) {
		layerMask -= layerMask & (1 << layer);
		if (children != null)
			for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
				Element element = (Element)iterator.next();
				element.clearLayer(layer);
			}

	}

	public void addChild(Element element) {
		if (element != null) {
			if (children == null)
				children = new ArrayList();
			children.add(element);
			element.parent = this;
			onParentSet(element);
		}
	}

	public void drawImage(ImageCanvas canvas) {
		if (imagePart.bitmap != null)
			canvas.drawBitmap(imagePart.bitmap, imagePart.bounds, imagePart.gravity);
	}

	/**
	 * Returning false lets the press bubble to the parent.
	 */
	public boolean onPress(int x, int y) {
		return false;
	}

	public int getWidth() {
		return bounds.width();
	}

	public void drawText(ImageCanvas canvas) {
		// Multiline text is skipped here, and empty text draws nothing.
		if (textPart.text.length() != 0 && !textPart.multiline) {
			if (textPart.shadowOffset > 0) {
				// The shadow is drawn first in the rect shifted by shadowOffset, then the rect is
				// shifted back so the text covers it and the bounds end unchanged.
				textPart.bounds.offset(textPart.shadowOffset, textPart.shadowOffset);
				canvas.drawTextInRect(textPart.text, textPart.bounds, textPart.gravity, textPart.fontSize, textPart.shadowColor);
				textPart.bounds.offset(-textPart.shadowOffset, -textPart.shadowOffset);
				canvas.drawTextInRect(textPart.text, textPart.bounds, textPart.gravity, textPart.fontSize, textPart.color);
			} else {
				canvas.drawTextInRect(textPart.text, textPart.bounds, textPart.gravity, textPart.fontSize, textPart.color);
			}
		}
	}
}
