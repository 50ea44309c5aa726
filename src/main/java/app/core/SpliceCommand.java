/*
 * Base for SCTE-35 splice commands used as media3 metadata entries. They wrap no other metadata
 * format or bytes, add nothing to MediaMetadata, and describe themselves by their subclass's
 * simple name.
 */
package app.core;

import androidx.media3.common.MediaMetadata;

import androidx.media3.common.Metadata;

import androidx.media3.common.Format;

public abstract class SpliceCommand implements Metadata.Entry {
    @Override
    public final Format getWrappedMetadataFormat() {
        return null;
    }

    @Override
    public final byte[] getWrappedMetadataBytes() {
        return null;
    }

    @Override
    public final void populateMediaMetadata(MediaMetadata.Builder builder) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SCTE-35 splice command: type=" + getClass().getSimpleName();
    }
}
