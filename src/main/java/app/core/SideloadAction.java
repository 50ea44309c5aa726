package app.core;

/**
 * The sideload panel's actions (SettingsActions kind 5). Kind 0 pastes the URL on the clipboard
 * into the panel, kind 1 installs from the entered URL, kind 2 runs when the panel's overlay
 * closes: the panel stops waiting for a URL typed on a phone (RemoteInputServer).
 */
public final class SideloadAction implements ItemSource {
    public final SideloadPanel panel;
    public final int kind;

    public SideloadAction(SideloadPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        SideloadPanel panel = this.panel;
        switch (kind) {
            case 0: {
                // A clipboard without an http(s) URL leaves the field as it is.
                String url = panel.readClipboardUrl();
                if (url != null) {
                    panel.setUrl(url);
                }
                return MediaHelper.UNIT;
            }
            case 1:
                panel.submit();
                return MediaHelper.UNIT;
            case 2:
                if (panel.submitted) {
                    panel.submitted = false;
                    RemoteInputServer.unregister(panel);
                }
                return MediaHelper.UNIT;
            default:
                throw new ActionException(1, false);
        }
    }
}
