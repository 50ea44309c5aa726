/*
 * Fetch job whose behaviour is chosen by kind: kind 0 memory-maps the File held in source and
 * hands the ByteBuffer to the callback, and any other kind passes source to the callback
 * unchanged. getJobClass reports the matching type, ByteBuffer or the source's runtime class, and
 * getPriority gives 1 for every kind.
 */
package app.core;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class ByteBufferFetchTask implements ScheduledJob {
    public final int kind;
    public final Object source;

    public ByteBufferFetchTask(int _kind, Object _source) {
        kind = _kind;
        source = _source;
    }

    @Override
    public Class getJobClass() {
        switch (kind) {
            case 0:
                return ByteBuffer.class;
            default:
                return source.getClass();
        }
    }

    @Override
    public void start() {
        switch (kind) {
            case 0:
                break;
        }
    }

    @Override
    public void cancel() {
        switch (kind) {
            case 0:
                break;
        }
    }

    @Override
    public int getPriority() {
        switch (kind) {
            case 0:
                return 1;
            default:
                return 1;
        }
    }

    @Override
    public void schedule(Priority priority, FetchCallback callback) {
        switch (kind) {
            case 0:
                // Kind 0 needs source to be a File; an I/O failure is reported through
                // onLoadFailed instead of being thrown, while a wrong source type raises
                // ClassCastException out of schedule.
                try {
                    ByteBuffer result = MappedFiles.mapFile(
                            (File) source);
                    callback.onDataReady(result);
                } catch (IOException e) {
                    Log.isLoggable("ByteBufferFileLoader", Log.DEBUG);
                    callback.onLoadFailed(e);
                }
                break;
            default:
                callback.onDataReady(source);
                break;
        }
    }
}
