/*
 * Holds three untyped slots plus a kind code, and each entry point reads the slots as different
 * types. readChunk treats them as a MultiConnectionDataSource, a base DataSpec and a list of URLs,
 * and downloads one byte range from one URL into an Attempt's buffer. createDataSource treats them
 * as an upstream factory, a ManifestUrls and a PlayerEventHandler, and wraps a fresh source in
 * FallbackDataSource. accept treats them as an analytics EventTime, LoadEventInfo and
 * MediaLoadData. Only accept reads the kind code, so a caller must fill the slots with the types
 * that the method it calls casts to, or those casts fail.
 */
package app.core;

import android.net.Uri;

import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import java.io.IOException;
import java.util.List;

public final class ChunkLoader implements Consumer, androidx.media3.datasource.DataSource.Factory {

    /**
     * Only accept reads this: 0 dispatches a load start and any other value a load completion.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ChunkLoader(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Fetches the range from offset for length bytes of the base spec, taken from the URL at
     * index. It appends into attempt until the buffer is full, the stream ends or the attempt is
     * cancelled, and it closes the source on every exit path while ignoring close failures.
     */
    public void readChunk(int index, long offset, long length, Attempt attempt) {
        try {
            MultiConnectionDataSource multiConnectionDataSource = (MultiConnectionDataSource) this.first;
            androidx.media3.datasource.DataSpec dataSpec = (androidx.media3.datasource.DataSpec) this.second;
            List list = (List) this.third;
            String url = (String) list.get(index);
            Uri uri = Uri.parse(url);
            Assertions.checkNotNull("The uri must be set.", uri);
            androidx.media3.datasource.DataSpec chunkSpec = dataSpec.subrange(offset, length).withUri(uri);
            androidx.media3.datasource.DataSource source = multiConnectionDataSource.upstreamProvider.createDataSource();
            // The cancel task is stored on the attempt before the cancelled check. A cancellation
            // that came earlier is acted on here, and one that comes later can use the stored
            // task.
            CallableTask cancelTask = attempt.cancelTask = new CallableTask(multiConnectionDataSource, source);
            if (attempt.cancelled) {
                cancelTask.invoke();
            }
            try {
                try {
                    if (!attempt.cancelled) {
                        source.open(chunkSpec);
                        byte[] buffer = new byte[32768];
                        // Cancellation is checked again on each pass, so a cancel stops the copy
                        // after at most one more 32 KiB read.
                        while (!attempt.cancelled) {
                            byte[] target = attempt.buffer;
                            int filled = attempt.length;
                            if (target.length - filled <= 0) {
                                break;
                            }
                            // Each read is capped by the room left in the attempt buffer: with a
                            // 100000-byte buffer holding 90000 bytes, toRead is 10000.
                            int toRead = Math.min(32768, target.length - filled);
                            int read = source.read(buffer, 0, toRead);
                            if (read == -1) {
                                break;
                            }
                            attempt.append(read, buffer);
                        }
                    }
                } catch (IOException e) {
                    // An IOException that arrives after cancellation is dropped, and the method
                    // returns normally once the source is closed.
                    if (!attempt.cancelled) {
                        // Only HTTP status errors whose code is in noRetryCodes take the branch
                        // below; every other IOException is rethrown unchanged.
                        if (!(e instanceof HttpDataSource.InvalidResponseCodeException) || !MultiConnectionDataSource.noRetryCodes.contains(((HttpDataSource.InvalidResponseCodeException) e).responseCode)) {
                            throw e;
                        }
                        String hostPort = StreamUrls.getHostPort(url);
                        if (hostPort != null) {
                            // When the URL yields a host:port, that host:port is recorded in the
                            // pool with its status code before the call fails.
                            multiConnectionDataSource.bufferPool.apply(hostPort, Integer.valueOf(((HttpDataSource.InvalidResponseCodeException) e).responseCode));
                        }
                        throw new CausedIOException((HttpDataSource.InvalidResponseCodeException) e);
                    }
                }
            } catch (Throwable th) {
                try {
                    source.close();
                } catch (Throwable ignored) {
                }
                throw th;
            }
            try {
                source.close();
            } catch (Throwable ignored) {
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from the body leave through rethrowUnchecked unwrapped, although
            // the method declares none.
            throw rethrowUnchecked(undeclared);
        }
    }

    @Override
    public androidx.media3.datasource.DataSource createDataSource() {
        androidx.media3.datasource.DataSource.Factory factory = (androidx.media3.datasource.DataSource.Factory) this.first;
        ManifestUrls urlMapper = (ManifestUrls) this.second;
        PlayerEventHandler eventHandler = (PlayerEventHandler) this.third;
        androidx.media3.datasource.DataSource source = factory.createDataSource();
        return new FallbackDataSource(source, urlMapper, eventHandler);
    }

    @Override
    public void accept(Object listener) {
        switch (this.kind) {
            case 0:
                ((AnalyticsListener) listener).onLoadStarted((AnalyticsListener.EventTime) this.first, (LoadEventInfo) this.second, (MediaLoadData) this.third);
                return;
            default:
                ((AnalyticsListener) listener).onLoadCompleted((AnalyticsListener.EventTime) this.first, (LoadEventInfo) this.second, (MediaLoadData) this.third);
                return;
        }
    }

    // Rethrows any throwable without declaring it, so checked exceptions pass through unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
