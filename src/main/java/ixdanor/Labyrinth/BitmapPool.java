/*
 * Keeps the activity and an array of twenty bitmap slots, all null at construction.
 */
package ixdanor.Labyrinth;

import android.graphics.Bitmap;

public class BitmapPool   {

    final LabyrinthActivity activity;
    public Bitmap[] bitmaps;

    public BitmapPool(LabyrinthActivity activity) {
        this.activity = activity;
        this.bitmaps = new Bitmap[20];
    }
}
