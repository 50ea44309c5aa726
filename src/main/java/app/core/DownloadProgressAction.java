/*
 * Turns a progress fraction into a localized download-progress message that names the source, and
 * shows it through MainHandler.showMessage.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

import com.elvetix.bt.R;

public final class DownloadProgressAction implements ValueTransform {
    public final int mode;
    public final Context context;
    public final ValueHolder sourceHolder;
    public final String fallbackName;

    public DownloadProgressAction(Context context, ValueHolder objectRef, String sourceName, int mode) {
        this.mode = mode;
        this.context = context;
        this.sourceHolder = objectRef;
        this.fallbackName = sourceName;
    }

    @Override
    public final Object invoke(Object produceStateScope) {
        // The switch has only a default branch, so the mode value never changes what happens.
        switch (this.mode) {
            default:
                double doubleValue = ((Double) produceStateScope).doubleValue();
                Handler handler = MainHandler.handler;
                CharSequence currentName = (CharSequence) this.sourceHolder.value;
                // If the current name in the holder is null or blank, the name given at
                // construction is used instead.
                CharSequence sourceName = !StringUtils2.isNullOrBlank(currentName)
                        ? currentName : this.fallbackName;
                // The fraction becomes a percent by truncation and is then passed through
                // coerceInInt with bounds 0 and 100. For example, 0.437 gives 43.
                int intValue = (int) (doubleValue * 100);
                Context context = this.context;
                String string = context.getString(R.string.download_progress_source,
                        sourceName, Integer.valueOf(UtilsKt.coerceInInt(intValue, 0, 100)));
                UtilsKt.checkNotNullParam("getString(...)", string);
                MainHandler.showMessage(string);
                return MediaHelper.UNIT;
        }
    }
}
