/*
 * Chooses how Element.applyParams splits an element's bounds between image and text.
 */
package ixdanor;

public enum ContentType {
	None,
	Image,
	Text,
	ImageAndText,
	ImageAboveText,
	ImageUnderText,
	LeftImageRightText,
	RightImageLeftText;
}
