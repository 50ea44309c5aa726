package app.core;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;

/**
 * Kind 1: hands a byte array on as the data class its converter takes (SubtitleCodecFactory's
 * getInputType: a ByteBuffer over the bytes, else an InputStream of them). Nothing to release.
 */
public final class ByteFetcher implements ScheduledJob {
    public final byte[] model;
    public final SubtitleCodecFactory converter;
    public final int kind;

    public ByteFetcher(byte[] model, SubtitleCodecFactory converter, int kind) {
        this.model = model;
        this.converter = converter;
        this.kind = kind;
    }

    @Override
    public final void schedule(Priority priority, FetchCallback callback) {
        if (ByteBuffer.class.equals(this.converter.getInputType())) {
            callback.onDataReady(ByteBuffer.wrap(this.model));
        } else {
            callback.onDataReady(new ByteArrayInputStream(this.model));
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
    }

    @Override
    public final Class getJobClass() {
        return this.converter.getInputType();
    }
}
