package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hands a partial LineResult list, together with index and id, to ResultRunnable on the UI thread.
 * invoke itself may run on any thread.
 */
public final class PartialListHandler implements ValueTransform {
    public final NativePlayerActivity activity;
    public final int index;
    public final long id;

    public PartialListHandler(NativePlayerActivity activity, int index, long id) {
        this.activity = activity;
        this.index = index;
        this.id = id;
    }

    @Override
    public final Object invoke(Object list) {
        List<LineResult> partial = (List<LineResult>) list;
        WeakReference weakReference = NativePlayerActivity.instanceRef;
        UtilsKt.checkParameterIsNotNull("partial", partial);
        this.activity.runOnUiThread(new ResultRunnable(this.activity, this.index, this.id, true, partial));
        return MediaHelper.UNIT;
    }
}
