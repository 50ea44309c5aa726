/*
 * Callback that dismisses a CardOptionsHelper; both branches call the same dismiss, so kind does
 * not change behavior.
 */
package app.core;

public final class VoidAction implements ItemSource {
    public final CardOptionsHelper source;
    public final int kind;

    public VoidAction(CardOptionsHelper source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                source.dismiss();
                break;
            default:
                source.dismiss();
                break;
        }
        return MediaHelper.UNIT;
    }
}
