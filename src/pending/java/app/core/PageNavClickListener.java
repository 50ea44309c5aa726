/*
 * On click, finds the first PageNav in host.items whose rpid equals itemId and makes its position
 * the selected index, leaving the selection unchanged when none matches. It then records index
 * under itemId in host.positions and emits a new PageNav built from type and itemId.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public final class PageNavClickListener implements View.OnClickListener {
    public final CommentScrollState host;
    public final long itemId;
    public final int index;
    public final int type;

    public PageNavClickListener(CommentScrollState host, long itemId, int index, int type) {
        this.host = host;
        this.itemId = itemId;
        this.index = index;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        CommentScrollState commentScrollState = this.host;
        ArrayList<ChapterItem> items = commentScrollState.items;

        Iterator<ChapterItem> it = items.iterator();
        int position = 0;
        while (true) {
            if (!it.hasNext()) {
                // -1 marks no match, and the test below then skips changing selectedIndex.
                position = -1;
                break;
            }
            ChapterItem next = it.next();
            if ((next instanceof PageNav) && ((PageNav) next).rpid == this.itemId) {
                break;
            } else {
                // Every item is counted, PageNav or not, so position is a true index into items.
                position++;
            }
        }
        if (position >= 0) {
            commentScrollState.selectedIndex = position;
        }
        commentScrollState.positions.put(this.itemId, this.index);
        commentScrollState.emit(new PageNav(this.type, this.itemId));
    }
}
