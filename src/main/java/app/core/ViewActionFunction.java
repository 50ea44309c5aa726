/*
 * Function that runs the stored ItemSource when invoked and returns MediaHelper.UNIT, ignoring its
 * argument.
 */
package app.core;

public final class ViewActionFunction implements ValueTransform {

    public final int variant;
    public final ItemSource itemSource;

    public ViewActionFunction(ItemSource itemSource, int i) {
        this.variant = i;
        this.itemSource = itemSource;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.variant;
        ItemSource itemSource = this.itemSource;
        switch (i) {
            case 0:
                // Variant 0 first clears the static passcodeShowing flag, then runs the same
                // action as the other variants.
                ActionDispatcher.passcodeShowing = false;
                itemSource.invoke();
                break;
            default:
                itemSource.invoke();
                break;
        }
        return MediaHelper.UNIT;
    }
}
