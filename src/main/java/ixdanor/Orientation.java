/*
 * Requested orientation; Auto leaves the system default, because onCreate requests only the other
 * two.
 */
package ixdanor;

public enum Orientation
{
	Landscape, Portrait, Auto
};
