package app.core;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

/** Wraps the {@code MediaDataSource} overload of {@code setDataSource}. */
public abstract class MediaRetrieverHelper {
    /**
     * Passes the source straight through to the retriever's MediaDataSource overload.
     */
    public static void setDataSource(MediaMetadataRetriever retriever, MediaDataSource source) {
        retriever.setDataSource(source);
    }
}
