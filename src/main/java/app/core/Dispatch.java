package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * A value factory whose int kind fixed by the constructor says what {@link #get()} makes.
 * Kind 23 (the factory behind {@link MediaUtils#SHARED_POOL}, read once through its
 * DiskCacheSupplier): whether this platform needs the image loader's two-step decode of HARDWARE
 * requests with alpha (software decode, then a copy into a hardware bitmap). It decodes a 1x1
 * transparent PNG straight into a HARDWARE bitmap; a failed decode, or a result that lost its
 * alpha, means the two-step path is needed.
 * The other kinds the files name (14, 15, 16, 26) belong to the media parts that use them.
 */
public final class Dispatch implements ValueProvider {
    public final int kind;

    public Dispatch(int kind) {
        this.kind = kind;
    }

    @Override // app.core.ValueProvider
    public Object get() {
        switch (this.kind) {
            case 23:
                return Boolean.valueOf(hardwareDecodeLosesAlpha());
            default:
                throw new IllegalArgumentException("Dispatch kind " + this.kind);
        }
    }

    private static boolean hardwareDecodeLosesAlpha() {
        Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        probe.eraseColor(0x00000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        probe.compress(Bitmap.CompressFormat.PNG, 100, png);
        probe.recycle();
        byte[] bytes = png.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.HARDWARE;
        try {
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (decoded == null) {
                return true;
            }
            boolean lost = !decoded.hasAlpha();
            decoded.recycle();
            return lost;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
