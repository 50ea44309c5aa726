/*
 * Sizing happens inside the header callback, before any pixels are decoded, so only the target
 * size handed to the decoder changes the output; the decoded bitmap is then wrapped with a pool
 * for later release.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import com.bumptech.glide.Glide;

import java.io.IOException;

/**
 * Decodes an ImageDecoder source (API 28) into a bitmap, scaled down by the request's downsample
 * strategy when a target size is given.
 */
public final class BitmapSourceDecoder {
    public final Resource decode(ImageDecoder.Source source, final int width, final int height, final Options options) throws IOException {
        Bitmap bitmap = ImageDecoder.decodeBitmap(source, new ImageDecoder.OnHeaderDecodedListener() {
            @Override
            public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source src) {
                int sourceWidth = info.getSize().getWidth();
                int sourceHeight = info.getSize().getHeight();
                // A missing request size or an unreadable source size leaves the decoder at the
                // image's full size.
                if (width <= 0 || height <= 0 || sourceWidth <= 0 || sourceHeight <= 0) {
                    return;
                }
                DownsampleStrategy strategy = (DownsampleStrategy) options.get(DownsampleStrategy.OPTION);
                float scale = strategy.calculateScaleFactor(sourceWidth, sourceHeight, width, height);
                // Only a shrink is applied: for a 4000x3000 source and a scale of 0.25, the target
                // becomes 1000x750, while a scale of 0 or at least 1 keeps full size.
                if (scale > 0.0f && scale < 1.0f) {
                    decoder.setTargetSize(Math.max(1, Math.round(sourceWidth * scale)), Math.max(1, Math.round(sourceHeight * scale)));
                }
            }
        });
        // Without an initialised Glide instance, the bitmap is wrapped with unpooled bitmaps
        // instead of the shared pool.
        return BitmapResource.wrap(Glide.glide != null ? Glide.glide.bitmapPool : new Glide.UnpooledBitmaps(), bitmap);
    }
}
