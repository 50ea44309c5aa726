/*
 * Loads a whole DataSpec from a media3 DataSource into a byte array in load, keeping result as a
 * copy trimmed to the bytes read. cancel may be called from another thread; the volatile flag is
 * checked before each read, and a cancelled load leaves result unset.
 */
package app.core;

import androidx.media3.common.Format;

import androidx.media3.datasource.DataSpec;

import androidx.media3.datasource.DataSource;

import java.util.Arrays;

public final class ByteArrayLoader extends BaseMediaChunk {
    public byte[] dataBuffer;
    public volatile boolean loadCanceled;
    public byte[] result;

    public ByteArrayLoader(DataSource dataSource, DataSpec dataSpec, Format format, int trackSelectionReason, Object trackSelectionData, byte[] buffer) {
        super(dataSource, dataSpec, 3, format, trackSelectionReason, trackSelectionData, -9223372036854775807L, -9223372036854775807L);
        // A null buffer is replaced by an empty array, which the first loop pass grows.
        if (buffer == null) {
            buffer = Util.EMPTY_BYTE_ARRAY;
        }
        this.dataBuffer = buffer;
    }

    @Override
    public final void load() throws java.io.IOException {
        int bytesRead;
        int limit;
        try {
            this.dataSource.open(this.dataSpec);
            bytesRead = 0;
            limit = 0;
            while (bytesRead != -1 && !this.loadCanceled) {
                byte[] current = this.dataBuffer;
                // Grows by 16384 whenever fewer than 16384 bytes are free past limit, so each read
                // can fill a full chunk.
                if (current.length < limit + 16384) {
                    this.dataBuffer = Arrays.copyOf(current, current.length + 16384);
                }
                bytesRead = this.dataSource.read(this.dataBuffer, limit, 16384);
                if (bytesRead != -1) {
                    limit += bytesRead;
                }
            }
            if (!this.loadCanceled) {
                this.result = Arrays.copyOf(this.dataBuffer, limit);
            }
        } finally {
            ViewUtils.closeQuietly(this.dataSource);
        }
    }

    @Override
    public final void cancel() {
        this.loadCanceled = true;
    }
}
