package app.core;

import android.content.Context;
import android.widget.FrameLayout;

public final class SettingsPanel2 extends FrameLayout {
    public SettingsPanel2(Context context) {
        super(context);
    }
}
