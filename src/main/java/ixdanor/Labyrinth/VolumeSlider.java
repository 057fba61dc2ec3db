/*
 * A horizontal volume control: a bar image with a knob whose centre moves across the bar's width
 * minus the knob's width. Pressing or dragging turns the touch x into a volume from 0 to 1, stores
 * it in the sound config and sets music to it divided by musicVolumeDivisor. Drawing puts the knob
 * where the stored volume places it.
 */
package ixdanor.Labyrinth;

import ixdanor.Anchor;
import ixdanor.ContentType;
import ixdanor.Element;
import ixdanor.ImageCanvas;
import ixdanor.LayoutParams;

public class VolumeSlider extends Element   {

    final LabyrinthActivity activity;
    public int sliderRange;

    public VolumeSlider(LabyrinthActivity activity, int x, int y)   {
        super();
        this.activity = activity;
        LayoutParams params = new LayoutParams(this);
        params.gravity = Anchor.Center;
        // The fixed index 9999 tells this element apart from numbered buttons.
        params.indexValue = 9999;
        params.left = x;
        params.top = y;
        params.width = activity.sliderBar.getWidth();
        params.height = activity.sliderKnob.getHeight();
        params.contentType = ContentType.Image;
        params.imageGravity = Anchor.Center;
        applyParams(params);
        // calc slider range
        this.sliderRange = activity.sliderBar.getWidth() - activity.sliderKnob.getWidth();
    }

    public boolean onTap(int x, int y) {
        // A tap only hides ads; the volume is set by onPress and onDrag.
        activity.hideAds();
        return true;
    }
    
    public boolean onDrag(int xStart, int yStart, int xLast, int yLast, int x, int y)   {
        this.dragSlider(x);
        return true;
    }
    
    public void drawParts(ImageCanvas image) {
        // draw the full slider
        image.drawBitmap(this.activity.sliderBar, this.bounds.left, this.bounds.centerY(), Anchor.LeftCenter);
        // draw the cursor
        if(this.active)   {
            // offset = range * value + left + halfCursor
            int offset = (int) (this.activity.config.sound.getVolume() * this.sliderRange) + bounds.left + this.activity.sliderKnob.getWidth()/2;
            image.drawBitmapCentered(this.activity.sliderKnob, offset, this.bounds.centerY());
        }
    }
    
    public boolean onPress(int x, int y)    {
        this.dragSlider(x);
        return true;
    }
    
    public void dragSlider(int x)    {
        // An inactive slider ignores presses and drags and keeps the current volume.
        if(this.active)    {
            // absolute slider left
            int sliderLeft = parent.bounds.left + bounds.left;
            // interior left
            int offset = x - (sliderLeft + this.activity.sliderKnob.getWidth()/2);
            // Example: sliderLeft 100, knob width 40 and x 270 give offset 150, which is volume
            // 0.5 on a 300 range. A touch left of the knob's centre gives 0; a touch past the end
            // gives 1.
            if(offset < 0)  offset = 0;
            if(offset > this.sliderRange)  offset = this.sliderRange;
            this.activity.config.sound.setVolume(offset / (float) this.sliderRange);
            // Volume is the stored value divided by musicVolumeDivisor.
            this.activity.music.setVolume(this.activity.config.sound.getVolume() / activity.musicVolumeDivisor);
        }
    }
}
