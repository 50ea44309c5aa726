package app.core;

import android.net.Uri;

import java.util.Map;

/**
 * Pass-through source that adds up the bytes each read returns. End of input (-1) adds nothing,
 * and open never resets the total.
 */
public final class ByteCountingDataSource implements StreamSource {
    public final StreamSource upstream;
    public long bytesRead;
    public Uri uri;

    public ByteCountingDataSource(StreamSource upstream) {
        upstream.getClass();
        this.upstream = upstream;
        this.uri = Uri.EMPTY;
    }

    @Override
    public final void addTransferListener(TransferRequest transferRequest) {
        transferRequest.getClass();
        upstream.addTransferListener(transferRequest);
    }

    @Override
    public final void close() {
        upstream.close();
    }

    @Override
    public final long open(StreamSpec dataSpec) {
        // The requested URI is kept if upstream open throws. Otherwise it is replaced by the URI
        // upstream reports.
        this.uri = dataSpec.uri;
        long open = this.upstream.open(dataSpec);
        Uri uri = this.upstream.getUri();
        uri.getClass();
        this.uri = uri;
        this.upstream.getResponseHeaders2();
        return open;
    }

    @Override
    public final Map getResponseHeaders2() {
        return this.upstream.getResponseHeaders2();
    }

    @Override
    public final int read(byte[] buffer, int offset, int readLength) {
        int bytesRead = this.upstream.read(buffer, offset, readLength);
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
