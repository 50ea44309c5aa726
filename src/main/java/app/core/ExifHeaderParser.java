package app.core;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The header parser added on API 27 and up: it reads only a JPEG's EXIF orientation, so it
 * recognises no image type.
 */
public final class ExifHeaderParser extends HeaderParser {
    @Override
    public final ImageHeaderParser$ImageType getType(ByteBuffer buffer) {
        return ImageHeaderParser$ImageType.UNKNOWN;
    }

    @Override
    public final ImageHeaderParser$ImageType getType(InputStream stream) {
        return ImageHeaderParser$ImageType.UNKNOWN;
    }
}
