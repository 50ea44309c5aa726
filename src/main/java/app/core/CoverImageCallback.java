/*
 * Handles the result of a cover lookup for the player screen. Given a stored file name, it shows
 * that image at once; given null, it may schedule a background task that works from the sprite
 * cache. The file name is also kept in the shared ValueHolder, and the callback's fields carry the
 * view, url and requestId that either path needs.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elvetix.bt.NativePlayerActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public final class CoverImageCallback implements ValueTransform {

    public final ValueHolder holder;
    public final NativePlayerActivity activity;
    public final ImageView imageView;
    public final String url;
    public final long requestId;

    public CoverImageCallback(ValueHolder holder, NativePlayerActivity activity, ImageView imageView, String url, long requestId) {
        this.holder = holder;
        this.activity = activity;
        this.imageView = imageView;
        this.url = url;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        ValueHolder valueHolder = this.holder;
        NativePlayerActivity nativePlayerActivity = this.activity;
        ImageView imageView = this.imageView;
        String url = this.url;
        long requestId = this.requestId;
        WeakReference instanceRef = NativePlayerActivity.instanceRef;
        // A non-null result is a path relative to the activity's files directory; a missing file
        // or a bitmap that fails to decode leaves the view unchanged.
        if (it != null) {
            valueHolder.value = it;
            File file = new File(nativePlayerActivity.getFilesDir(), it);
            if (file.exists()) {
                Bitmap bitmapDecodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmapDecodeFile != null) {
                    imageView.setImageDrawable(new BitmapDrawable(nativePlayerActivity.getResources(), bitmapDecodeFile));
                }
            }
        } else {
            boolean hasSpriteInfo = false;
            TextBinder textBinder = new TextBinder(valueHolder, 0);
            SpriteCache spriteCache = nativePlayerActivity.spriteCache;
            if (spriteCache != null) {
                // spriteInfo is read under the cache's own lock, and the task is submitted only
                // after that lock is released.
                synchronized (spriteCache.lock) {
                    hasSpriteInfo = spriteCache.spriteInfo != null;
                }
                if (hasSpriteInfo) {
                    nativePlayerActivity.executor.execute(new BackgroundTask4(spriteCache, requestId, nativePlayerActivity, url, textBinder, imageView, 1));
                }
            }
        }
        return MediaHelper.UNIT;
    }
}
