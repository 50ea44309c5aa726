package app.core;

/**
 * Click on a row of the dynamic feed's up rail: the row's uploader becomes the feed's filter
 * (itemId 0, the "all" row, shows every uploader) and the row is redrawn as selected.
 */
public final class RailItemAction implements ValueTransform {
    public final DynamicFeedView feed;
    public final long itemId;
    public final ItemViewHolder holder;
    public final boolean isAll;
    public final MultiTypeAdapter adapter;

    public RailItemAction(DynamicFeedView feed, long itemId, ItemViewHolder holder, boolean isAll, MultiTypeAdapter adapter) {
        this.feed = feed;
        this.itemId = itemId;
        this.holder = holder;
        this.isAll = isAll;
        this.adapter = adapter;
    }

    @Override
    public final Object invoke(Object view) {
        DynamicFeedView.selectUp(this.feed, this.isAll ? 0L : this.itemId);
        int position = this.holder.getBindingAdapterPosition();
        if (position != -1) {
            this.adapter.notifyItemChanged(position);
        }
        return MediaHelper.UNIT;
    }
}
