/*
 * Contract for a pool of reusable bitmaps looked up by width, height and config, with size
 * trimming and clearing.
 */
package app.core;

import android.graphics.Bitmap;

public interface BitmapPool {
    void clear();

    Bitmap getBitmap(int width, int height, Bitmap.Config config);

    Bitmap getBitmapOrNull(int width, int height, Bitmap.Config config);

    void releaseBitmap(Bitmap bitmap);

    void setMultiplier(float f);

    void trimToSize(int size);
}
