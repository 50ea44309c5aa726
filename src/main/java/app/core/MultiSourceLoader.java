/*
 * Builds load requests for three kinds of input, picked by kind: 0 takes byte arrays, 1 takes
 * strings that begin with data:image, and anything else takes files. canHandle decides whether an
 * input is accepted. decode wraps it in LoadData keyed by the input, with a fetcher that gets the
 * payload cast to SubtitleCodecFactory.
 */
package app.core;

import java.io.File;

public final class MultiSourceLoader implements ResourceDecoder2 {
    public final int kind;
    public final Object payload;

    public MultiSourceLoader(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final boolean canHandle(Object obj) {
        switch (this.kind) {
            case 0:
                // Any byte array is accepted; an input of another type fails this cast with
                // ClassCastException.
                byte[] bytes = (byte[]) obj;
                return true;
            case 1:
                // The input's string form is tested, so only image data URIs pass.
                return obj.toString().startsWith("data:image");
            default:
                File file = (File) obj;
                return true;
        }
    }

    @Override
    public final LoadData decode(Object obj, int width, int height, Options options) {
        switch (this.kind) {
            case 0:
                byte[] bytes = (byte[]) obj;
                return new LoadData(new ObjectKey(bytes), new ByteFetcher(bytes, (SubtitleCodecFactory) this.payload, 1));
            case 1:
                // Data URIs and files both go to DataFetcher, told apart by the final argument, 0
                // or 1.
                return new LoadData(new ObjectKey(obj), new DataFetcher(obj.toString(), (SubtitleCodecFactory) this.payload, 0));
            default:
                File file = (File) obj;
                ObjectKey objectKey = new ObjectKey(file);
                return new LoadData(objectKey, new DataFetcher(file, (SubtitleCodecFactory) this.payload, 1));
        }
    }
}
