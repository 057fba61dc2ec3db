/*
 * Adds the rate counters to ScreenData's layout; with the defaults, calls 10, 20, 30, 40 and 50
 * prompt.
 */
package ixdanor;

/**
 * Rate prompt settings read by AppActivity.rateApp and RateScreen: the prompt shows on every
 * threshold-th call, at most maxAsks times.
 */
public class RateConfig extends ScreenData
{
	public int count;

	public int threshold;

	public int maxAsks;

	public RateConfig(AppActivity owner)
	{
		super(owner);
		count = 0;
		threshold = 10;
		maxAsks = 5;
	}
}
