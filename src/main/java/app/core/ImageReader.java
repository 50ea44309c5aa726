/*
 * Declares what an image source offers: decoding to a Bitmap with given options, reading its image
 * type, orientation and alpha, and resetting.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;

public interface ImageReader {
    Bitmap decodeBitmap(BitmapFactory.Options options);

    ImageHeaderParser$ImageType getImageType() throws IOException;

    int getOrientation() throws IOException;

    boolean hasAlpha() throws IOException;

    void reset();
}
