package app.welnotra.ImageHandle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a picture scaled down so its longer side is at most MAX_SIDE pixels.
 */
public class ImageCompression {

    private static final int MAX_SIDE = 1024;

    public ImageCompression(Context context) {
    }

    /**
     * The picture at path stays as it is; the caller shows the smaller bitmap (fileName names the
     * picture, nothing is written).
     */
    public CompressObject compressImage(String path, String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // inSampleSize is a power of two, doubled until the longer side fits
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / sampleSize > MAX_SIDE)
            sampleSize *= 2;

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return new CompressObject(bitmap);
    }
}
