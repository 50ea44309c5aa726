/*
 * Passes the stored key to the target's handleKey when invoked and returns MediaHelper.UNIT. mode
 * is stored and switched on, but both branches make the same call, so every mode value behaves
 * alike.
 */
package app.core;

public final class CallbackTask implements ItemSource {
    public final int mode;
    public final AdaptiveHeightTextView target;
    public final String key;

    public CallbackTask(int i, AdaptiveHeightTextView adaptiveHeightTextView, String str) {
        this.mode = i;
        this.target = adaptiveHeightTextView;
        this.key = str;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.target.handleKey(this.key);
                break;
            default:
                this.target.handleKey(this.key);
                break;
        }
        return MediaHelper.UNIT;
    }
}
