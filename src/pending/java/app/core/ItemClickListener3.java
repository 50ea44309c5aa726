/*
 * Click handler that passes its item list to the chapter adapter's selectItems with a first
 * argument of 0. Both mode branches make this same call, so the stored mode does not change the
 * result.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;

public final class ItemClickListener3 implements View.OnClickListener {
    public final int mode;
    public final ChapterAdapter owner;
    public final ArrayList items;

    public ItemClickListener3(ChapterAdapter chapterAdapter, ArrayList arrayList, int i) {
        this.mode = i;
        this.owner = chapterAdapter;
        this.items = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.owner.selectItems(0, this.items);
                return;
            default:
                this.owner.selectItems(0, this.items);
                return;
        }
    }
}
