package app.core;

/**
 * The image loader's small stateless factories, told apart by kind: 6, 7 and 8 load a String model
 * as an AssetFileDescriptor, a ParcelFileDescriptor and an InputStream; 14 loads a URL and 15 an
 * http(s) Uri as a stream; 17, 18 and 20 open the media source of a video frame decoder for an
 * AssetFileDescriptor, a ByteBuffer and a ParcelFileDescriptor.
 */
public final class IndexedFactory {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }
}
