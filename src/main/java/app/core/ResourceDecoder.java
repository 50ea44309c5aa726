/*
 * Wraps an already decoded File, Bitmap or Drawable as a Resource, chosen by kind 0, 1 or any
 * other value.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public final class ResourceDecoder implements SourceDecoder {
    public final int kind;

    public ResourceDecoder(int i) {
        kind = i;
    }

    @Override // app.core.SourceDecoder
    public final boolean handles(Object obj, Options options) {
        switch (kind) {
            case 0:
                File file = (File) obj;
                break;
            case 1:
                Bitmap bitmap = (Bitmap) obj;
                break;
            default:
                Drawable drawable = (Drawable) obj;
                break;
        }
        return true;
    }

    @Override // app.core.SourceDecoder
    public final Resource decode(Object obj, int i, int i2, Options options) {
        switch (kind) {
            case 0:
                return new ResourceHolder((File) obj);
            case 1:
                return new ResourceHolder(3, (Bitmap) obj);
            default:
                Drawable drawable = (Drawable) obj;
                return drawable != null ? new DecodedResource(drawable, 1) : null;
        }
    }
}
