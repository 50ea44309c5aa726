/*
 * A two-argument callback that casts its arguments to a video item and a view, null-checks both,
 * ignores them and returns the shared UNIT value.
 */
package app.core;

import android.view.View;

public final class UnusedArgsCallback implements BinaryFunction {
    @Override
    public final Object apply(Object obj1, Object obj2) {
        VideoItem video = (VideoItem) obj1;
        View view = (View) obj2;
        UtilsKt.checkParameterIsNotNull("<unused var>", video);
        UtilsKt.checkParameterIsNotNull("<unused var>", view);
        return MediaHelper.UNIT;
    }
}
