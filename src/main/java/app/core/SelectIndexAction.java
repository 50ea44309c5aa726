/*
 * Finds the item's position in the list, using 0 when it is absent. When flag is set, it shakes
 * the category focus only if the owner is not loading and already sits on that index. Otherwise it
 * asks the owner to focus that entry.
 */
package app.core;

import java.util.List;

public final class SelectIndexAction implements ItemSource {
    public final List items;
    public final RotatedTextView item;
    public final boolean flag;
    public final PgcHomeView owner;

    public SelectIndexAction(List items, RotatedTextView item, boolean flag, PgcHomeView owner) {
        this.items = items;
        this.item = item;
        this.flag = flag;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        int index = this.items.indexOf(this.item);
        if (index < 0) {
            index = 0;
        }
        if (this.flag) {
            if (!this.owner.loading && index == this.owner.categoryIndex) {
                this.owner.categoryFocus.startShake();
            }
        } else {
            this.owner.focusEntryIfNeeded(index);
        }
        return MediaHelper.UNIT;
    }
}
