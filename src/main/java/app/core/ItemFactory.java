package app.core;

import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

/**
 * The document picker's failure report, by kind. Kind 1 is the local favourites' export: a toast
 * with the place (if known) and the error.
 */
public final class ItemFactory implements BinaryFunction {
    public final NativeMainActivity activity;
    public final int kind;

    public ItemFactory(NativeMainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object path, Object error) {
        Throwable throwable = (Throwable) error;
        String message = throwable != null && throwable.getMessage() != null ? throwable.getMessage() : "";
        Toast.makeText(activity, activity.getString(R.string.local_fav_export_failed_path, path != null ? path : "", message),
                Toast.LENGTH_LONG).show();
        return MediaHelper.UNIT;
    }
}
