package app.core;

import android.os.ParcelFileDescriptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Opens a local model as the data class of its factory (SubtitleCodecFactory's getInputType).
 * Kind 0: a "data:image...;base64," URL string, decoded to a stream. Kind 1: a File, opened as a
 * ParcelFileDescriptor when the factory reads those, else as a stream. start closes what was
 * opened.
 */
public final class DataFetcher implements ScheduledJob {
    public final Object model;
    public final SubtitleCodecFactory opener;
    public final int kind;
    public Object data;

    public DataFetcher(Object model, SubtitleCodecFactory opener, int kind) {
        this.model = model;
        this.opener = opener;
        this.kind = kind;
    }

    @Override
    public final void schedule(Priority priority, FetchCallback callback) {
        try {
            if (this.kind == 0) {
                this.data = SubtitleCodecFactory.decodeDataUrl((String) this.model);
            } else if (ParcelFileDescriptor.class.equals(this.opener.getInputType())) {
                this.data = ParcelFileDescriptor.open((File) this.model, ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                this.data = new FileInputStream((File) this.model);
            }
        } catch (IOException | IllegalArgumentException e) {
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(this.data);
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final void start() {
        if (this.data instanceof Closeable) {
            try {
                ((Closeable) this.data).close();
            } catch (IOException e) {
                // Ignored: nothing more to release.
            }
        }
    }

    @Override
    public final Class getJobClass() {
        return this.kind == 0 ? java.io.InputStream.class : this.opener.getInputType();
    }
}
