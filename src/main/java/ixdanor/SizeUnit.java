/*
 * Tells resolveSize whether a part size is in pixels or a percentage.
 */
package ixdanor;

public enum SizeUnit {
	Pixels,
	Percentage;
}
