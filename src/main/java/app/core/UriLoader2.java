/*
 * Loadable task that opens a whole URI through a byte-counting wrapper and hands the resulting
 * stream to a UriLoader callback. The callback's return value is kept in the volatile result field
 * so another thread can read it after load. The request is fixed in the constructor, and each
 * instance takes a fresh id from the shared LoadEventInfo counter.
 */
package app.core;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class UriLoader2 implements Loadable {
    public final ByteCountingDataSource dataSource;
    public final DataSpec dataSpec;
    public final int flags;
    public final UriLoader callback;
    public final long taskId;
    public volatile Object result;

    public UriLoader2(DataSource source, Uri uri, int flags, UriLoader loader) {
        Map<String, String> map = Collections.EMPTY_MAP;
        Assertions.checkNotNull("The uri must be set.", uri);
        // Position 0 with length -1 requests the resource from its start with no set length.
        DataSpec spec = new DataSpec.Builder().setUri(uri).setHttpMethod(1).setHttpRequestHeaders(map).setPosition(0L).setLength(-1L).setFlags(1).build();
        this.dataSource = new ByteCountingDataSource(source);
        this.dataSpec = spec;
        this.flags = flags;
        this.callback = loader;
        this.taskId = LoadEventInfo.idCounter.getAndIncrement();
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void load() throws IOException {
        ByteCountingDataSource byteCountingDataSource = this.dataSource;
        // Resetting the count makes bytesRead reflect only this load.
        byteCountingDataSource.bytesRead = 0L;
        DataSourceInputStream inputStream = new DataSourceInputStream(byteCountingDataSource, this.dataSpec);
        try {
            inputStream.open();
            Uri uri = this.dataSource.upstream.getUri();
            // Throws if the upstream source reports no URI after opening; the callback receives
            // that reported URI.
            uri.getClass();
            this.result = this.callback.load(uri, inputStream);
        } finally {
            int i = Util.apiLevel;
            try {
                inputStream.close();
            } catch (IOException e) {
                // Closing failures are ignored.
            }
        }
    }
}
