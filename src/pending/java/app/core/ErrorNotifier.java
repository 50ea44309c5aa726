/*
 * Adapts a stored error into a ListenerAction. When accept is applied to an ErrorListener, it
 * forwards the stored target and exception to one of two callbacks, chosen by id.
 */
package app.core;

public final class ErrorNotifier implements ListenerAction {
    public final int id;
    public final TrackSnapshot target;
    public final Exception stringEntry;

    public ErrorNotifier(TrackSnapshot trackSnapshot, Exception exc, int i) {
        this.id = i;
        this.target = trackSnapshot;
        this.stringEntry = exc;
    }

    @Override
    public final void accept(Object arg) {
        // Id 0 reports a DRM error, and every other id reports a load error; a non-ErrorListener
        // argument throws ClassCastException in either branch.
        switch (this.id) {
            case 0:
                ErrorListener trackSource = (ErrorListener) arg;
                Exception stringEntry = this.stringEntry;
                trackSource.onDrmError(this.target, stringEntry);
                break;
            default:
                ErrorListener trackSource2 = (ErrorListener) arg;
                Exception stringEntry2 = this.stringEntry;
                trackSource2.onLoadError(this.target, stringEntry2);
                break;
        }
    }
}
