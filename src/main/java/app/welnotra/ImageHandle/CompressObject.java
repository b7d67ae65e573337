package app.welnotra.ImageHandle;

import android.graphics.Bitmap;

/**
 * What ImageCompression.compressImage gives back: the scaled-down picture.
 */
public class CompressObject {

    private Bitmap image;

    public CompressObject(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
