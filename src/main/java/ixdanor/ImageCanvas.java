/*
 * Wraps a Canvas and one shared Paint, and every drawing call sets the paint's color and style
 * itself, so no paint state is meant to carry from one call to the next. Placement rests on
 * Anchor: placeRect moves a rect so a given point sits at the named anchor of the rect, and
 * alignRect moves one rect so its anchor meets the same anchor of another. Several methods reuse
 * the scratch rects dstRect and originalRect, so calls running at once on different threads would
 * overwrite each other's geometry. Every instance method dereferences canvas directly, so it must
 * be set first.
 */
package ixdanor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * 
 * ImageCanvas is responsible for drawing bitmaps onto a canvas
 * Figuring out bitmap and text positioning for a variety of input paramters is handled by this class
 * (see placeRect, alignRect, drawTextInRect)
 *  
 */
public class ImageCanvas {

	//internal Rect objects, for various display logic
	private Rect dstRect = new Rect();
	/**
	 * Scratch copy of a bitmap's full bounds, used as the source rect when drawing scaled.
	 */
	private Rect originalRect = new Rect();
	/**
	 * Reused float rect because drawOval takes a RectF.
	 */
	private RectF ovalRect = new RectF();

	//internal paint
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	//client should set this to a valid canvas or bind to a bitmap before attempting to draw
	public Canvas canvas = null;

	public ImageCanvas(Bitmap bitmap) { canvas = new Canvas(bitmap); }

	public ImageCanvas() { }

	public void strokeRect(int color, int left, int top, int right, int bottom) {
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void strokeRect(int color, Rect rect) {
		paint.setColor(color);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(rect, paint);
	}

	public void rotate(float rotate, int cx, int cy) {
		canvas.rotate(rotate, cx, cy);
	}

	public void translate(int left, int top) {
		canvas.translate(left, top);
	}

	public void save() {
		canvas.save();
	}

	public void restore() {
		canvas.restore();
	}

	public void clipRect(int left, int top, int right, int bottom) {
		// INTERSECT only narrows the current clip; wrap the call in save and restore to widen it
		// again.
		canvas.clipRect(left, top, right, bottom, Region.Op.INTERSECT);		
	}

	public void clipRect(Rect clipRect) {
		canvas.clipRect(clipRect, Region.Op.INTERSECT);		
	}

	public void drawLine(int color, int startx, int starty, int stopx, int stopy) {
		paint.setStyle(Style.STROKE);
		paint.setColor(color);
		canvas.drawLine(startx, starty, stopx, stopy, paint);
	}

	public void fillRect(int color, int left, int top, int right, int bottom) {
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void fillRect(int color, Rect rect) {
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		canvas.drawRect(rect, paint);
	}

	public void fillOval(int color, int left, int top, int right, int bottom) {
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		ovalRect.set(left, top, right, bottom);
		canvas.drawOval(ovalRect, paint);
	}

	/**
	 * x and y are the baseline point; align decides whether x is the text's left edge, center or
	 * right edge.
	 */
	public void drawText(String text, int x, int y, Align align, int fontsize, int color) {
		paint.setTextAlign(align);
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextSize(fontsize);
		paint.setColor(color);
		canvas.drawText(text, x, y, paint);
	}

	public void drawTextInRect(String text, Rect rect, Anchor anchor, int fontsize, int color) {
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setTextSize(fontsize);
		paint.setTextAlign(Align.LEFT);
		paint.setColor(color);
		// The text box is the measured width by the ascent height (ascent is negative, hence the
		// minus), so descenders sit outside the box.
		dstRect.set(0, 0, (int)paint.measureText(text), -(int)paint.ascent());
		int x = 0, y = 0; 
		// Picks the point of rect that matches the anchor; the same anchor is then applied to the
		// text box, so LeftTopCorner puts the text in the rect's top-left corner.
		switch(anchor) {
		case LeftTopCorner: 
			x = rect.left; 
			y = rect.top; 
			break;
		case RightTopCorner: 
			x = rect.right; 
			y = rect.top; 
			break;
		case RightBottomCorner: 
			x = rect.right; 
			y = rect.bottom; 
			break;
		case LeftBottomCorner: 
			x = rect.left; 
			y = rect.bottom; 
			break;
		case TopCenter: 
			x = rect.centerX(); 
			y = rect.top; 
			break;
		case LeftCenter: 
			x = rect.left; 
			y = rect.centerY(); 
			break;
		case RightCenter: 
			x = rect.right; 
			y = rect.centerY(); 
			break;
		case BottomCenter: 
			x = rect.centerX(); 
			y = rect.bottom; 
			break;
		case Center: 
			x = rect.centerX(); 
			y = rect.centerY(); 
			break;
		}
		// Example: rect (0,0,100,40), Center, text box 60x20 gives point (50,20) and box
		// (20,10)-(80,30).
		placeRect(dstRect, x, y, anchor);
		save();
		// The clip is set between save and restore so text longer than the rect is cut off and the
		// caller's clip comes back afterwards.
		canvas.clipRect(rect, Region.Op.INTERSECT);
		// The box bottom is used as the baseline because the box height equals the ascent; in the
		// example the text is drawn at (20,30).
		canvas.drawText(text, dstRect.left, dstRect.bottom, paint);
		restore();		
	}

	public void drawBitmap(Bitmap image, Rect srcRect, Rect dstRect) {
		canvas.drawBitmap(image, srcRect, dstRect, null);
	}

	public void drawBitmap(Bitmap image, int x, int y) {
		canvas.drawBitmap(image, x, y, null);
	}

	/**
	 * Same offsets as placeRect, done inline on the image size so no scratch rect is touched.
	 */
	public void drawBitmap(Bitmap image, int x, int y, Anchor anchor) {
		int height = image.getHeight(), width = image.getWidth();
		switch(anchor) {
		case LeftTopCorner:
			canvas.drawBitmap(image, x, y, null); return;
		case RightTopCorner: 
			canvas.drawBitmap(image, x-width, y, null); return;
		case RightBottomCorner: 
			canvas.drawBitmap(image, x-width, y-height, null); return;
		case LeftBottomCorner: 
			canvas.drawBitmap(image, x, y-height, null); return;
		case TopCenter: 
			canvas.drawBitmap(image, x-(width/2), y, null); return;
		case LeftCenter: 
			canvas.drawBitmap(image, x, y-(height/2), null); return;
		case RightCenter: 
			canvas.drawBitmap(image, x-width, y-(height/2), null); return;
		case BottomCenter: 
			canvas.drawBitmap(image, x-(width/2), y-height, null); return;
		case Center: 
			canvas.drawBitmap(image, x-(width/2), y-(height/2), null); return;
		}
		
	}

	public void drawBitmap(Bitmap image, int x, int y, Anchor anchor, float scale) {
		// The rect starts at (0,0) with the image size, so scaling right and bottom below scales
		// width and height; e.g. 64x32 at scale 1.5 becomes 96x48.
		setRectToBitmap(image, dstRect);
		// Keeps the unscaled bounds as the source rect so the whole image is stretched into the
		// scaled destination.
		originalRect.set(dstRect);
		dstRect.right = (int)(dstRect.right * scale);
		dstRect.bottom = (int)(dstRect.bottom * scale);
		placeRect(dstRect, x, y, anchor);
		canvas.drawBitmap(image, originalRect, dstRect, null);
	}

	public void drawBitmap(Bitmap image, Rect dstRect, boolean fit) {
		drawBitmap(image, dstRect.left, dstRect.top, dstRect.right, dstRect.bottom, fit);
	}

	/**
	 * With fit false the image is stretched into the given bounds; with fit true it keeps its
	 * aspect ratio and is centered in them.
	 */
	public void drawBitmap(Bitmap image, int left, int top, int right, int bottom, boolean fit) {
		int src_scale_x = image.getWidth();
		int src_scale_y = image.getHeight();
		
		//copy the destination bounds into the internal rect since we might modify it
		dstRect.set(left, top, right, bottom);
		if(fit) {
			float scale_x = ((float)dstRect.width()) / ((float)src_scale_x);
			float scale_y = ((float)dstRect.height()) / ((float)src_scale_y);
			// The smaller ratio makes the whole image fit; e.g. 200x100 into 100x100 gives scale_x
			// 0.5, scale_y 1.0, so scale 0.5 and a 100x50 image.
			float scale = scale_x>scale_y ? scale_y : scale_x; //get smallest scale factor
			//if the image already matches the destination size, the re-centering below is not needed
			if(scale != 1 || dstRect.width() != src_scale_x || dstRect.height() != src_scale_y) { 
				
				int w = (int)(src_scale_x * scale);
				int h = (int)(src_scale_y * scale);
				
				//get the center bounds and shift the dstRect to be centered around it
				int cx = (left + right)/2;
				int cx2 = w/2;
				dstRect.left = cx - cx2;
				
				int cy = (top + bottom)/2;
				int cy2 = h/2;
				// Continuing the example with bounds (0,0,100,100): cy 50, cy2 25, so the image
				// spans top 25 to bottom 75.
				dstRect.top = cy - cy2;
				
				//set right and bottom according to scale
				dstRect.right = dstRect.left + w;
				dstRect.bottom = dstRect.top + h;
			}
		}		
		// A null source rect draws the whole bitmap.
		canvas.drawBitmap(image, null, dstRect, null);		
	}

	/**
	 * Integer halving puts odd-sized images half a pixel toward the top-left.
	 */
	public void drawBitmapCentered(Bitmap image, int x, int y) {
		int w = image.getWidth(), h = image.getHeight();
		int left = x - (w/2);
		int top = y - (h/2);
		drawBitmap(image, left, top);
	}

	/**
	 * The image keeps its own size and is moved so its anchor meets the same anchor of rect; it is
	 * not clipped or scaled to rect.
	 */
	public void drawBitmap(Bitmap image, Rect rect, Anchor anchor) {
		setRectToBitmap(image, dstRect);
		alignRect(rect, dstRect, anchor);
		drawBitmap(image, dstRect.left, dstRect.top);
	}

	//#########################PUBLIC STATIC##################

	public static Bitmap scaleBitmap(Bitmap original, float scaleFactor, boolean recycle) {		
		//avoid creating a new bitmap if there won't be a change to the image
		if(scaleFactor==1) return original;

		// New dimensions are truncated, e.g. 101 px at 0.5 becomes 50; when the factor is exactly
		// 1 the original comes back unrecycled even if recycle is true, so callers must not assume
		// it was recycled.
		return scaleBitmapTo(original, (int)(original.getWidth() * scaleFactor), (int)(original.getHeight() * scaleFactor), recycle);
	}

	public static float getBitmapFitScale(Bitmap src, int width, int height) {
		return fitScale(src.getWidth(), src.getHeight(), width, height);
	}

	/**
	 * Returns the smaller of the two ratios so the whole source fits; e.g. 300x150 into 150x150
	 * gives 0.5. A zero source side makes that ratio infinite or NaN in float arithmetic.
	 */
	public static float fitScale(int iw, int ih, int dw, int dh) {
		float rw = (float)dw/(float)iw;
		float rh = (float)dh/(float)ih;
		return rw>rh?rh:rw; //get smallest scale factor
	}

	public static Bitmap scaleBitmapTo(Bitmap original, int width, int height, boolean recycle) {

		// The copy is always ARGB_8888, whatever the source's config.
		Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(original, new Rect(0, 0, original.getWidth(), original.getHeight()), new Rect(0, 0, width, height), null);

		// Recycling comes after the draw because the source pixels are needed until the copy is
		// done.
		if(recycle) original.recycle();
		return scaledBitmap;
	}

	public static void setRectToBitmap(Bitmap src, Rect rect) {
		setRectToBitmapAt(src, rect, 0, 0, Anchor.LeftTopCorner);
	}

	public static void setRectToBitmapAt(Bitmap src, Rect rect, int x, int y, Anchor anchor) {
		rect.set(0, 0, src.getWidth(), src.getHeight());
		placeRect(rect, x, y, anchor);
	}

	/**
	 * Keeps the rect's size and moves it so (x,y) lands on the anchor; e.g. a 40x20 rect with
	 * RightBottomCorner at (100,50) ends at (60,30)-(100,50).
	 */
	public static void placeRect(Rect rect, int x, int y, Anchor anchor) {
		switch(anchor) {
		case LeftTopCorner: rect.offsetTo(x, y); break;
		case RightTopCorner: rect.offsetTo(x-rect.width(), y); break;
		case RightBottomCorner: rect.offsetTo(x-rect.width(), y-rect.height()); break;
		case LeftBottomCorner: rect.offsetTo(x, y-rect.height()); break;
		case TopCenter: rect.offsetTo(x-(rect.width()/2), y); break;
		case LeftCenter: rect.offsetTo(x, y-(rect.height()/2)); break;
		case RightCenter: rect.offsetTo(x-rect.width(), y-(rect.height()/2)); break;
		case BottomCenter: rect.offsetTo(x-(rect.width()/2), y-rect.height()); break;
		case Center: rect.offsetTo(x-(rect.width()/2), y-(rect.height()/2)); break;
		}
	}

	/**
	 * rectB keeps its size and moves so its anchor point meets rectA's; e.g. a 20x10 rectB
	 * centered in (0,0,100,100) ends at (40,45)-(60,55).
	 */
	public static void alignRect(Rect rectA, Rect rectB, Anchor anchor) {
		int w = rectB.width(), h = rectB.height();
		int cx = rectA.centerX(), cy = rectA.centerY();
		switch(anchor) {
		case LeftTopCorner: rectB.offsetTo(rectA.left, rectA.top); break;
		case RightTopCorner: rectB.offsetTo(rectA.right-w, rectA.top); break;
		case RightBottomCorner: rectB.offsetTo(rectA.right-w, rectA.bottom-h); break;
		case LeftBottomCorner: rectB.offsetTo(rectA.left, rectA.bottom-h); break;
		case TopCenter: rectB.offsetTo(cx-(w/2), rectA.top); break;
		case LeftCenter: rectB.offsetTo(rectA.left, cy-(h/2)); break;
		case RightCenter: rectB.offsetTo(rectA.right-w, cy-(h/2)); break;
		case BottomCenter: rectB.offsetTo(cx-(w/2), rectA.bottom-h); break;
		case Center: rectB.offsetTo(cx-(w/2), cy-(h/2)); break;
		}
	}

	public static int getAnchorX(Rect rectA, Anchor anchor) {
		switch(anchor) {
		case LeftTopCorner: case LeftBottomCorner: case LeftCenter: return rectA.left;
		case RightTopCorner: case RightBottomCorner: case RightCenter: return rectA.right;
		case TopCenter: case BottomCenter: case Center:	return rectA.centerX();
		}
		// Each of the nine constants returns inside the switch; this line only meets Java's rule
		// that the method must return a value.
		return 0;
	}

	public static int getAnchorY(Rect rectA, Anchor anchor) {
		switch(anchor) {
		case LeftTopCorner: case RightTopCorner: case TopCenter: return rectA.top;
		case RightBottomCorner: case LeftBottomCorner: case BottomCenter: return rectA.bottom;
		case LeftCenter: case RightCenter: case Center:	return rectA.centerY();
		}
		// As in getAnchorX, no constant reaches this fallback.
		return 0;
	}
}
