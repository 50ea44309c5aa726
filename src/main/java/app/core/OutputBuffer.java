package app.core;

/**
 * A decoded subtitle sample: the decoder's output (extraData) and the time it applies from
 * (extraTimeUs), on top of the output-buffer state.
 */
public abstract class OutputBuffer extends SkippableBuffer {
    public Object extraData;
    public long extraTimeUs;

    @Override
    public void clear() {
        super.clear();
        this.extraData = null;
    }
}
