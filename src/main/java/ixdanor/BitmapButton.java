/*
 * An image button whose size comes from its normal image. On each draw it picks the normal,
 * pressed or inactive bitmap from its state, and then the base element draws it.
 */
package ixdanor;

import android.graphics.Bitmap;

public class BitmapButton extends Element {

    public Bitmap image, pressedImage, inactiveImage;

    public BitmapButton(int buttonIndex, int left, int top, Anchor gravity, Bitmap image, Bitmap pressedImage, Bitmap inactiveImage) {
        // A button with no text: text is empty and its colour, font size and shadow values are all
        // 0.
        setup("", 0, 0, 0, 0, buttonIndex, left, top, gravity, image, pressedImage, inactiveImage);
    }

    private void setup(String text, int color, int size, int shadowColor, int shadowOffset, int buttonIndex, int left, int top, Anchor gravity, Bitmap image, Bitmap pressedImage, Bitmap inactiveImage) {
        this.image = image;
        this.pressedImage = pressedImage;
        this.inactiveImage = inactiveImage;

        LayoutParams params = new LayoutParams(this);
        params.gravity = gravity;
        params.indexValue = buttonIndex;
        params.shadowOffset = shadowOffset;
        params.fontSize = size;
        params.contentType = ContentType.ImageAndText;
        params.text = text;
        params.color = color;
        params.left = left;
        params.top = top;
        // Only the normal image is measured, so the pressed and inactive images are drawn centred
        // within the same bounds.
        params.width = this.image.getWidth();
        params.height = this.image.getHeight();
        params.shadowColor = shadowColor;
        params.imageGravity = Anchor.Center;
        params.textGravity = Anchor.Center;
        applyParams(params);
    }

    public void draw(ImageCanvas image) {
        // change bitmap depending on status
        if (!active) {
            // Inactive takes priority, then any set layerMask bit shows the pressed image,
            // otherwise the normal image.
            imagePart.bitmap = inactiveImage;
        } else if (layerMask != 0) {
            imagePart.bitmap = pressedImage;
        } else {
            imagePart.bitmap = this.image;
        }
        super.draw(image);
    }

    /**
     * Always returns true, so taps are always reported as handled.
     */
    public boolean onTap(int x, int y) {
        return true;
    }
}
