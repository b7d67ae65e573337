package app.welnotra.ImageHandle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes a picture scaled down so its longer side is at most MAX_SIDE pixels, and keeps that
 * smaller copy as a JPEG in the cache dir.
 */
public class ImageCompression {

    private static final int MAX_SIDE = 1024;
    private Context context;

    public ImageCompression(Context context) {
        this.context = context;
    }

    /**
     * The copy goes to cache/compressed/fileName, so the picture at path itself (which may
     * already be in the cache dir under the same name) stays as it was.
     */
    public CompressObject compressImage(String path, String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // inSampleSize is a power of two, halved until the longer side fits
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longer / sampleSize > MAX_SIDE)
            sampleSize *= 2;

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        if (bitmap != null) {
            File dir = new File(context.getCacheDir(), "compressed");
            dir.mkdirs();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(dir, fileName));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return new CompressObject(bitmap);
    }
}
