/*
 * Wraps another media3 DataSource and forwards every call to it, adding a running total of the
 * bytes that read returns and remembering the URI the upstream reports after open. Callers read
 * bytesRead and uri directly. Nothing here resets the count, so it keeps growing across open and
 * close cycles.
 */
package app.core;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public final class ByteCountingDataSource implements DataSource {
    public final DataSource upstream;
    /**
     * Sum of every non-negative read result since construction; end of input (-1) adds nothing.
     */
    public long bytesRead;
    public Uri uri;

    public ByteCountingDataSource(DataSource upstream) {
        upstream.getClass();
        this.upstream = upstream;
        this.uri = Uri.EMPTY;
    }

    @Override
    public final void addTransferListener(TransferListener transferRequest) {
        transferRequest.getClass();
        upstream.addTransferListener(transferRequest);
    }

    @Override
    public final void close() throws IOException {
        upstream.close();
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        // Set to the requested URI first, so the field still holds that value if the upstream open
        // throws.
        this.uri = dataSpec.uri;
        long open = this.upstream.open(dataSpec);
        // After open the upstream may report a different URI, for example after a redirect, and
        // that URI replaces the requested one.
        Uri uri = this.upstream.getUri();
        uri.getClass();
        this.uri = uri;
        this.upstream.getResponseHeaders();
        return open;
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesRead = this.upstream.read(buffer, offset, readLength);
        // -1 marks end of input and must not be subtracted from the total.
        if (bytesRead != -1) {
            this.bytesRead += bytesRead;
        }
        return bytesRead;
    }

    @Override
    public final Uri getUri() {
        return this.upstream.getUri();
    }
}
