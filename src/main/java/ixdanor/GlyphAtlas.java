/*
 * Maps characters to cells of a grid laid over a region of an atlas image and turns a character
 * into the pixel rect of its cell. charIndex numbers digits 0-9, uppercase 10-35 and lowercase
 * 36-61, returns -2 for a newline or '|', and -1 for anything else. glyphs is indexed by that
 * number and holds each character's column in left and row in top.
 */
package ixdanor;

import android.graphics.Rect;

public class GlyphAtlas {

	//Map each character to a position on the grid
	Rect[] glyphs;
	Rect bounds;
	int columns, rows;
	int spacingX, spacingY;
	
	int charIndex(char c) {
		return 
				(c>='0' && c<='9') ? (c - '0') 
				: (c>='A' && c<='Z') ? (c - 'A') + 10 
				: (c>='a' && c<='z') ? (c - 'a') + 10 + 26
				: (c=='\n' || c=='|') ? -2 
				: -1;
	}
	
	public boolean getGlyphRect(char c, Rect rect) {
		boolean result = false;
		
		int index = charIndex(c);
		// Negative indices, including the -2 line-break marker, fail here, so the caller gets
		// false and an all-zero rect.
		if(index >= 0 && index < glyphs.length && glyphs[index] != null) {
			result = true;
			// Cell size is what remains after rows/columns+1 gaps, split evenly; e.g. width 100, 4
			// columns, spacing 4 gives (100-20)/4 = 20, and column 1 then starts at
			// bounds.left+20+8 = 28.
			int w = (bounds.width()-((columns+1)*spacingX))/columns;
			int h = (bounds.height()-((rows+1)*spacingY))/rows;
			rect.left = bounds.left+(glyphs[index].left*w) + ((glyphs[index].left+1)*spacingX);
			rect.top = bounds.top+(glyphs[index].top*h) + ((glyphs[index].top+1)*spacingY);
			rect.right = bounds.left+(glyphs[index].left*w) + ((glyphs[index].left+1)*spacingX)+w;
			rect.bottom = bounds.top+(glyphs[index].top*h) + ((glyphs[index].top+1)*spacingY)+h;
		} else 
			rect.set(0, 0, 0, 0);
	
		
		return result;
	}
}
