package app.core;

/**
 * A model loader that needs no other loader: it handles every model and fetches it with a
 * ByteBufferFetchTask of the same kind. Kind 0 maps a File into a ByteBuffer; kind 1 hands the
 * model itself back as the data (for models that already are the data).
 */
public final class FallbackLoader implements ResourceDecoder2 {
    public final int kind;

    public FallbackLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean canHandle(Object model) {
        return true;
    }

    @Override
    public LoadData decode(Object model, int width, int height, Options options) {
        return new LoadData(new ObjectKey(model), new ByteBufferFetchTask(this.kind, model));
    }
}
