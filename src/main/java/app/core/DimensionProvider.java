/*
 * Supplies one of two values from a MessageCenterView on demand through ItemSource.invoke, picked
 * by the mode given at construction.
 */
package app.core;

import android.view.View;

public final class DimensionProvider implements ItemSource {
    public final int mode;
    public final MessageCenterView host;

    public DimensionProvider(MessageCenterView messageCenterView, int i) {
        this.mode = i;
        this.host = messageCenterView;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        // Mode 0 gives the recycler view's top padding as an Integer and needs recyclerView to be
        // set; any other mode gives the display density as a Float.
        switch (this.mode) {
            case 0:
                View view = this.host.recyclerView;
                if (view != null) {
                    return Integer.valueOf(view.getPaddingTop());
                }
                UtilsKt.throwUninitialized("recyclerView");
                throw null;
            default:
                return Float.valueOf(this.host.getResources().getDisplayMetrics().density);
        }
    }
}
