package ixdanor;

/**
 * 
 * Each 9 element corresponds to the 9 points making up the compass rose on a Rect
 *  
 */
public enum Anchor {
	/**
	 * Each switch in ImageCanvas must list a new constant, or that anchor goes unplaced.
	 */
	LeftTopCorner, RightTopCorner, RightBottomCorner, LeftBottomCorner, TopCenter, LeftCenter, RightCenter, BottomCenter, Center;		
}
