/*
 * Factory whose variant picks the data type it handles. Variant 0 handles ByteBuffer, and any
 * value other than 0 and 1 handles ParcelFileDescriptor through Glide's
 * ParcelFileDescriptorRewinder. Variant 1 builds a generic DataRewinder, and its getDataClass
 * throws.
 */
package app.core;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.nio.ByteBuffer;

public final class ResourceLoaderFactory implements ResourceLoaderFactoryBase {

    public final int variant;

    public ResourceLoaderFactory(int i) {
        this.variant = i;
    }

    @Override
    public final Class getDataClass() {
        switch (this.variant) {
            case 0:
                return ByteBuffer.class;
            case 1:
                throw new UnsupportedOperationException("Not implemented");
            default:
                return ParcelFileDescriptor.class;
        }
    }

    @Override
    public final Rewindable buildLoader(Object obj) {
        switch (this.variant) {
            case 0:
                // For every variant except 1, obj must be of the type getDataClass reports, or the
                // cast throws ClassCastException.
                return new ByteBufferReader(0, (ByteBuffer) obj);
            case 1:
                return new DataRewinder(obj);
            default:
                return new ParcelFileDescriptorRewinder((ParcelFileDescriptor) obj);
        }
    }
}
