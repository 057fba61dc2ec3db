/*
 * Two layer values for AppConfig.layer, which defaults to OnTop.
 */
package ixdanor;

public enum WindowLayer
{
	Over, OnTop
};
