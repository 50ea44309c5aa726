package app.core;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens one asset: mode 0 as an AssetFileDescriptor, any other mode as an InputStream. start
 * closes what schedule opened.
 */
public final class AssetFetcher implements ScheduledJob {
    public final AssetManager assetManager;
    public final String assetPath;
    public final int mode;
    public Object data;

    public AssetFetcher(AssetManager assetManager, String assetPath, int mode) {
        this.assetManager = assetManager;
        this.assetPath = assetPath;
        this.mode = mode;
    }

    @Override
    public final void schedule(Priority priority, FetchCallback callback) {
        try {
            this.data = this.mode == 0 ? this.assetManager.openFd(this.assetPath) : this.assetManager.open(this.assetPath);
            callback.onDataReady(this.data);
        } catch (IOException e) {
            callback.onLoadFailed(e);
        }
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
        Object data = this.data;
        if (data instanceof Closeable) {
            try {
                ((Closeable) data).close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
    }

    @Override
    public final Class getJobClass() {
        return this.mode == 0 ? AssetFileDescriptor.class : InputStream.class;
    }
}
