/*
 * Holds an activity reference with an item type and a count; it has no behaviour.
 */
package ixdanor.Labyrinth;

public class ScreenSize
{
	final LabyrinthActivity activity;
	
	public int itemType;
	public int count;
	
	public ScreenSize(LabyrinthActivity activity)
	{
		super();
		this.activity = activity;
	}
	

}
