package app.core;

import java.util.List;

/**
 * Answer of a silent next-page request of the dynamic feed (DynamicFeedView.onPageAppended): when
 * the page left the tab's list at oldSize (every item was a duplicate), the next page is asked for
 * with one try less (added counts the tries left), so the chain ends.
 */
public final class AppendPageCallback implements ValueTransform {
    public final DynamicFeedView view;
    public final int tab;
    public final int oldSize;
    public final int added;

    public AppendPageCallback(DynamicFeedView view, int tab, int oldSize, int added) {
        this.view = view;
        this.tab = tab;
        this.oldSize = oldSize;
        this.added = added;
    }

    @Override
    public final Object invoke(Object value) {
        if (((Boolean) value).booleanValue()) {
            List<VideoItem> items = this.view.itemsByTab.get(Integer.valueOf(this.tab));
            int size = items != null ? items.size() : 0;
            if (size == this.oldSize) {
                this.view.onPageAppended(this.tab, this.added - 1);
            }
        }
        return MediaHelper.UNIT;
    }
}
