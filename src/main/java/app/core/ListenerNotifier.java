/*
 * Runs on demand and passes its fixed boolean to each ValueTransform in MourningModeManager's
 * shared listener list, in list order.
 */
package app.core;

import java.util.ArrayList;

public final class ListenerNotifier implements Runnable {

    public final boolean enabled;

    public ListenerNotifier(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        final ArrayList listeners = MourningModeManager.listeners;
        // Size is read once, so listeners appended during the loop are not called in this pass.
        final int size = listeners.size();
        int i = 0;
        while (i < size) {
            final Object listener = listeners.get(i);
            i++;
            ((ValueTransform) listener).invoke(enabled);
        }
    }
}
