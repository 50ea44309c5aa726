/*
 * Adapts a BitmapDownsampler into a SourceDecoder for one of two input kinds. Kind 0 takes a
 * ByteBuffer, and any other kind takes a ParcelFileDescriptor. Both wrap the input in a
 * DataImageReader that shares the decoder's parsers and array pool, then decode it with the
 * downsampler's default options. handles() decides per kind whether the input is accepted.
 */
package app.core;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MediaDataFetcherFactory implements SourceDecoder {
    /**
     * Selects the input type. Kind 0 means ByteBuffer, and any other value means
     * ParcelFileDescriptor, so a mismatched object fails its cast in decode.
     */
    public final int kind;
    public final BitmapDownsampler resourceDecoder;

    public MediaDataFetcherFactory(BitmapDownsampler decoder, int kind) {
        this.kind = kind;
        this.resourceDecoder = decoder;
    }

    @Override
    public final Resource decode(Object obj, int width, int height, Options options) throws IOException {
        switch (this.kind) {
            case 0: {
                ByteBuffer byteBuffer = (ByteBuffer) obj;
                Object marker = BitmapDownsampler.DEFAULT_OPTIONS;
                BitmapDownsampler decoder = this.resourceDecoder;
                return decoder.decode(new DataImageReader(byteBuffer, decoder.parsers, decoder.arrayPool), width, height, options, BitmapDownsampler.DEFAULT_OPTIONS);
            }
            default: {
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) obj;
                Object marker = BitmapDownsampler.DEFAULT_OPTIONS;
                BitmapDownsampler decoder = this.resourceDecoder;
                return decoder.decode(new DataImageReader(parcelFileDescriptor, decoder.parsers, decoder.arrayPool), width, height, options, BitmapDownsampler.DEFAULT_OPTIONS);
            }
        }
    }

    @Override
    public final boolean handles(Object obj, Options options) {
        switch (this.kind) {
            case 0:
                // The getClass() call only makes a null decoder fail with a NullPointerException.
                // ByteBuffer input is always accepted.
                this.resourceDecoder.getClass();
                return true;
            default:
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) obj;
                if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER)) {
                    // Very large files are not decoded on these devices
                    if (parcelFileDescriptor.getStatSize() > 536870912) {
                        return false;
                    }
                }
                this.resourceDecoder.getClass();
                // All other devices, and smaller files, depend on whether Glide's
                // ParcelFileDescriptorRewinder is supported on this platform.
                return ParcelFileDescriptorRewinder.isSupported();
        }
    }
}
