/*
 * Plain holder of one prompt screen's settings, which its users fill field by field. The
 * constructor sets neutral defaults so unset parts read as absent: screen name "main", a black
 * background, null bitmaps, -1 for every resource id and zero margins.
 */
package ixdanor;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Layout of a prompt screen: a header drawn over the whole view, a logo, a center button and two
 * bottom buttons. Resource ids of -1 mean no image.
 */
public class ScreenData
{
	final AppActivity owner;

	public String screenName;

	public String url;

	public int backgroundColor;

	public Bitmap header, logo, center, left, leftPressed, right, rightPressed;

	public int headerResId, logoResId, centerResId, leftResId, leftPressedResId, rightResId, rightPressedResId;

	public int topMargin;

	public int bottomMargin;

	public ScreenData(AppActivity owner)
	{
		this.owner = owner;
		screenName = "main";
		url = "";
		backgroundColor = Color.BLACK;
		header = logo = center = left = leftPressed = right = rightPressed = null;
		headerResId = logoResId = centerResId = leftResId = leftPressedResId = rightResId = rightPressedResId = -1;
		topMargin = 0;
		bottomMargin = 0;
	}
}
