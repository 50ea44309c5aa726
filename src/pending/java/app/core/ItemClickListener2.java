/*
 * Forwards a click to its ChapterAdapter together with the stored position and item list. kind
 * selects a branch, but both branches make the same onItemClick call, and the clicked view is
 * never passed on.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;

public final class ItemClickListener2 implements View.OnClickListener {
    public final int kind;
    public final ChapterAdapter owner;
    public final ArrayList items;
    /**
     * Fixed when the listener is built. If the list changes later, the adapter receives the same
     * position into the changed list.
     */
    public final int position;

    public ItemClickListener2(ChapterAdapter chapterAdapter, ArrayList arrayList, int position, int kind) {
        this.kind = kind;
        this.owner = chapterAdapter;
        this.items = arrayList;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.onItemClick(this.position, this.items);
                return;
            default:
                this.owner.onItemClick(this.position, this.items);
                return;
        }
    }
}
