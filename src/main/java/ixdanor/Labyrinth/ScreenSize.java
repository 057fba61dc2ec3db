package ixdanor.Labyrinth;

public class ScreenSize
{
	final LabyrinthActivity activity;
	
	public int width;
	public int height;
	
	public ScreenSize(LabyrinthActivity activity)
	{
		super();
		this.activity = activity;
	}
	

}
