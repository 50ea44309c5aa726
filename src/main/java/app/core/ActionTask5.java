/*
 * Runs one of two actions on the search panel, chosen by kind. Kind 0 unregisters the panel's key
 * handler from the remote input server and clears its sheet. Any other kind submits the panel.
 * Both paths return the shared unit value.
 */
package app.core;

import android.os.Handler;

public final class ActionTask5 implements ItemSource {
    public final int kind;
    public final SearchPanel controller;

    public ActionTask5(SearchPanel controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        SearchPanel controller = this.controller;
        switch (kind) {
            case 0: {
                Handler handler = RemoteInputServer.mainHandler;
                RemoteInputServer.unregister(controller.keyHandler);
                controller.sheet = null;
                break;
            }
            default:
                controller.submit();
                break;
        }
        return MediaHelper.UNIT;
    }
}
