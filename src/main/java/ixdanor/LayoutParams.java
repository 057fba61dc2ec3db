/*
 * Bundles every setting that Element.applyParams copies into an element. The constructor sets
 * defaults so callers such as ImageElement and SpacerElement change only what differs: zero size
 * at 0,0, top-left anchors, ContentType.None, pixel units, visible and active, index and sort
 * order -1, empty text and font size 10.
 */
package ixdanor;

public final class LayoutParams {
	final Element owner;
	public int left;
	public int top;
	public int width;
	public int height;
	public GlyphAtlas border;
	public char fillChar;
	public Anchor gravity;
	public Anchor imageGravity;
	public Anchor textGravity;
	public ContentType contentType;
	/**
	 * Read through sizeUnit by resolveSize.
	 */
	public int imageSize;
	public int textSize;
	public SizeUnit sizeUnit;
	public boolean activeFlag;
	public boolean visibleFlag;
	public int sortOrderValue;
	public int indexValue;
	public Object userDataValue;
	public String text;
	public int fontSize;
	public int color;
	public int shadowColor;
	public int shadowOffset;
	public boolean multiline;

	public LayoutParams(Element owner) {
		this.owner = owner;
		left = 0;
		top = 0;
		width = 0;
		height = 0;
		border = null;
		fillChar = ' ';
		gravity = Anchor.LeftTopCorner;
		imageGravity = Anchor.LeftTopCorner;
		textGravity = Anchor.LeftTopCorner;
		contentType = ContentType.None;
		imageSize = 0;
		textSize = 0;
		sizeUnit = SizeUnit.Pixels;
		activeFlag = true;
		visibleFlag = true;
		sortOrderValue = -1;
		indexValue = -1;
		userDataValue = null;
		text = "";
		fontSize = 10;
		color = 0;
		shadowColor = 0;
		shadowOffset = 0;
		multiline = false;
	}
}
