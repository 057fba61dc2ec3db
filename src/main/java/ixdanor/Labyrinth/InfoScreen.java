package ixdanor.Labyrinth;

import android.graphics.Bitmap;

import ixdanor.AppActivity;
import ixdanor.ImageCanvas;

public class InfoScreen extends ButtonScreen
{
    final LabyrinthActivity activity;
    Bitmap image;

    public InfoScreen(LabyrinthActivity activity, AppActivity appActivity)
    {
        super(activity, appActivity);
        this.activity = activity;
        this.titleBitmap = activity.loadBitmap(R.drawable.informations);
    }

    public void exit()
    {
        openScreen("main");
    }

    public void onButtonPressed(int button)
    {
        switch (button)
        {
            case indexOk:
                openScreen("game");
                break;
        }
    }

    public void draw(ImageCanvas canvas)
    {
        super.draw(canvas);

        // Places the image below centerY by half of the title height plus a quarter of the
        // gamePaused height; a title of 80 and a gamePaused of 40 give 45.
        int top = activity.centerY + (titleBitmap.getHeight() + activity.gamePaused.getHeight() / 4) / 2;
        canvas.drawBitmapCentered(image, activity.centerX, top);

        drawButtons(canvas);
    }

    /**
     * Loaded on each show and dropped again on hide.
     */
    public void onShow()
    {
        image = activity.loadBitmap(activity.infoImageResId);
    }

    public void onHide()
    {
        image = null;
    }

    public void onLoad()
    {
        super.onLoad();

        setupButton(indexOk);
    }
}
