package app.core;

import android.net.Uri;

import com.elvetix.bt.NativeMainActivity;

import java.io.InputStream;

/**
 * Reads a file the document picker handed over, on its worker thread. Kind 1 is the custom
 * background: the picked image is decoded, scaled to the screen and saved
 * (NativeMainActivity.saveImageFile); the result is the saved File, or null when the image
 * could not be read or saved.
 */
public final class PickResultCallback implements ValueTransform {
    public final NativeMainActivity activity;
    public final int kind;

    public PickResultCallback(NativeMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        Uri uri = (Uri) obj;
        byte[] data;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            data = CommonUtils.readAllBytes(in);
        } catch (Exception e) {
            return null;
        }
        return activity.saveImageFile(new BitmapOptionsDecoder(0, data));
    }
}
