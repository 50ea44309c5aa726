package app.core;

import android.net.Uri;

import com.elvetix.bt.NativeMainActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a file the document picker handed over, on its worker thread, by kind. Kind 0 is the
 * local favourites' import: a zip archive (it starts with "PK") or the JSON export; the result is
 * the ImportResult (an error message in it when the file can't be read).
 */
public final class ActivityCallback implements ValueTransform {
    public final NativeMainActivity activity;
    public final int kind;

    public ActivityCallback(NativeMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        byte[] data;
        try (InputStream in = activity.getContentResolver().openInputStream((Uri) obj)) {
            if (in == null) {
                return new ImportResult(0, 0, "no data");
            }
            data = CommonUtils.readAllBytes(in);
        } catch (Exception e) {
            return new ImportResult(0, 0, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        if (data.length >= 2 && data[0] == 'P' && data[1] == 'K') {
            return LocalFavorites.importZip(activity, new ByteArrayInputStream(data));
        }
        return LocalFavorites.importJson(new String(data, StandardCharsets.UTF_8));
    }
}
