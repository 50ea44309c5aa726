/*
 * Item-source callbacks that release a TabListBuilder's secondary overlay. Kinds 0 and 1 drop the
 * secondAdapter reference only once it is not showing, leaving a visible one in place. Any other
 * kind dismisses the overlay with true, clears both adapter fields and, if the builder is ready,
 * invokes parentRoot.
 */
package app.core;

import java.util.LinkedHashSet;

public final class ControllerReset implements ItemSource {
    public final int kind;
    public final TabListBuilder owner;

    public ControllerReset(TabListBuilder tabListBuilder, int i) {
        this.kind = i;
        this.owner = tabListBuilder;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        TabListBuilder tabListBuilder = this.owner;
        switch (kind) {
            case 0:
                OverlayDismisser overlayDismisser = tabListBuilder.secondAdapter;
                if (overlayDismisser != null && overlayDismisser.isShowing()) {
                    return MediaHelper.UNIT;
                }
                tabListBuilder.secondAdapter = null;
                return MediaHelper.UNIT;
            case 1:
                OverlayDismisser overlayDismisser2 = tabListBuilder.secondAdapter;
                if (overlayDismisser2 != null && overlayDismisser2.isShowing()) {
                    return MediaHelper.UNIT;
                }
                tabListBuilder.secondAdapter = null;
                return MediaHelper.UNIT;
            default:
                OverlayDismisser overlayDismisser3 = tabListBuilder.secondAdapter;
                if (overlayDismisser3 != null) {
                    LinkedHashSet pending = OverlayDismisser.pendingSessions;
                    overlayDismisser3.dismiss(true);
                }
                // Both fields are cleared even when secondAdapter was already null, so parentRoot
                // always runs on an emptied builder.
                tabListBuilder.secondAdapter = null;
                tabListBuilder.adapter = null;
                if (tabListBuilder.ready) {
                    tabListBuilder.parentRoot.invoke();
                }
                return MediaHelper.UNIT;
        }
    }
}
