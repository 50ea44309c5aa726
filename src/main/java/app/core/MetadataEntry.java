package app.core;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;

/**
 * One entry of a stream's timed or static metadata (an ID3 frame, an EMSG event, a picture ...).
 * An entry that wraps metadata of another format gives that format and its bytes, which the
 * metadata renderer decodes again; an entry can fill in the media's metadata (title, artwork ...).
 */
public interface MetadataEntry extends Metadata.Entry {
    default Format getWrappedMetadataFormat() {
        return null;
    }

    default byte[] getWrappedMetadataBytes() {
        return null;
    }

    default void populateMediaMetadata(MediaInfoBuilder builder) {
    }
}
