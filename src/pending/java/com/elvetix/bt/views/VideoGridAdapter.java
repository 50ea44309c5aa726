/*
 * Backs a focusable grid of video cards from its own mutable list of VideoItem, laid out row by
 * row with gridColumns items per row. The list changes only through submitList, appendItems,
 * removeAt, replaceItems and updateProgress, and each of these sends the narrowest RecyclerView
 * notification it can. onBindViewHolder attaches click, long-press, focus and key listeners built
 * from the holder and this adapter. The static handle methods take that same pair and look up the
 * row from the holder's binding position when the event happens. Key handling moves focus by index
 * through a parent GridContainer and passes grid edges to the edge callbacks.
 */
package com.elvetix.bt.views;

import a.Nv;
import a.Pv;
import a.wD;

import common.ArrayUtil;
import common.Action;
import common.Checks;
import common.CollectionUtils;
import common.DefaultEdgeAction;
import common.DefaultItemAction;
import common.DefaultLongPressAction;
import common.DefaultsMarker;
import common.FocusChangeListener;
import common.GridContainer;
import common.ItemCallback;
import common.ItemKeyListener;
import common.ItemLongPressListener;
import common.LongPressListener;
import common.UpClickListener;
import common.VideoCard;
import common.VideoItem;
import common.ViewUtil;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VH> {
    private final Action onLeftEdge;
    private final Action onTopEdge;
    /**
     * Can be null; a right-edge press then only consumes the key.
     */
    private final Action onRightEdge;
    private final ItemCallback onItemClick;
    private final ItemCallback onItemFocused;
    private final ItemLongPressListener onItemLongPress;
    /**
     * Sets the row width used for key navigation and the near-end check. It must be positive
     * because it is used as a divisor.
     */
    private int gridColumns;
    /**
     * Final and changed in place; every change goes through the methods below.
     */
    private final List<VideoItem> items;

    public VideoGridAdapter(ItemCallback onItemClick, ItemCallback onItemFocused, Action onLeftEdge, Action onTopEdge, ItemLongPressListener onItemLongPress, Action onRightEdge, int gridColumns) {
        Checks.checkParam(onItemClick, "onItemClick");
        Checks.checkParam(onItemFocused, "onItemFocused");
        Checks.checkParam(onLeftEdge, "onLeftEdge");
        Checks.checkParam(onTopEdge, "onTopEdge");
        Checks.checkParam(onItemLongPress, "onItemLongPress");
        this.onItemClick = onItemClick;
        this.onItemFocused = onItemFocused;
        this.onLeftEdge = onLeftEdge;
        this.onTopEdge = onTopEdge;
        this.onItemLongPress = onItemLongPress;
        this.onRightEdge = onRightEdge;
        this.gridColumns = gridColumns;
        this.items = new ArrayList<>();
    }

    /**
     * Each set bit in defaultsMask replaces one argument with a default: 2 replaces onItemFocused,
     * 8 onTopEdge and 16 onItemLongPress, 32 sets onRightEdge to null, and 64 forces 4 columns.
     * onItemClick and onLeftEdge always come from the arguments. For mask 96, the right-edge
     * action is dropped and the grid has 4 columns.
     */
    public VideoGridAdapter(ItemCallback onItemClick, ItemCallback onItemFocused, Action onLeftEdge, Action onTopEdge, ItemLongPressListener onItemLongPress, Action onRightEdge, int gridColumns, int defaultsMask, DefaultsMarker defaultsMarker) {
        this(onItemClick, (defaultsMask & 2) != 0 ? new DefaultItemAction(21) : onItemFocused, onLeftEdge, (defaultsMask & 8) != 0 ? new DefaultEdgeAction(3) : onTopEdge, (defaultsMask & 16) != 0 ? new DefaultLongPressAction(15) : onItemLongPress, (defaultsMask & 32) != 0 ? null : onRightEdge, (defaultsMask & 64) != 0 ? 4 : gridColumns);
    }

    // No-op bodies of the default callbacks.
    public static wD defaultOnItemFocused(int position) {
        return wD.a;
    }

    public static wD defaultOnTopEdge() {
        return wD.a;
    }

    public static wD defaultOnItemLongPress(VideoItem item, View view) {
        return wD.a;
    }

    public static final class VH extends RecyclerView.ViewHolder {
        public final VideoCard card;

        public VH(VideoCard card) {
            super(card);
            Checks.checkParam(card, "card");
            this.card = card;
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        Checks.checkParam(parent, "parent");
        VideoCard card = new VideoCard(parent.getContext());
        ViewUtil.prepare(card);
        return new VH(card);
    }

    @Override
    public void onViewRecycled(VH holder) {
        // Resets per-card state before the card is reused: the cover is handed to the object
        // Glide.with returns for it, dislike mode is cleared, the badge is hidden and pendingJob
        // is dropped, so a new item does not inherit the previous one's state.
        Checks.checkParam(holder, "holder");
        VideoCard videoCard = holder.card;
        ImageView imageView = videoCard.cover;
        Pv requests = com.bumptech.glide.Glide.with(imageView);
        requests.m(new Nv(imageView));
        videoCard.dislikeMode = false;
        View view = videoCard.badge;
        if (view != null) {
            // 8 is View.GONE, so the hidden badge also takes up no space.
            view.setVisibility(8);
        }
        videoCard.pendingJob = null;
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        Checks.checkParam(holder, "holder");
        VideoItem videoItem = items.get(position);
        VideoCard videoCard = holder.card;
        videoCard.bind(videoItem);
        // Syncs the card's focus look with its real focus, since a reused card can carry the look
        // left over from its previous item.
        videoCard.setFocused(videoCard.hasFocus());
        // With 4 columns and 22 items, binding positions 18 to 21 also reports the position to
        // onItemFocused, whether or not the card has focus.
        if (position >= items.size() - gridColumns) {
            onItemFocused.invoke(position);
        }
        videoCard.setOnFocusChangeListener(new FocusChangeListener(holder, this, 3));
        videoCard.setOnClickListener(new UpClickListener(holder, this, 12));
        videoCard.setOnLongClickListener(new LongPressListener(holder, this, 2));
        videoCard.setOnKeyListener(new ItemKeyListener(holder, this, 5));
    }

    public static final boolean handleLongPress(VH vh, VideoGridAdapter videoGridAdapter, View view) {
        // A position of -1 means the holder is no longer bound; the press is then ignored but
        // still consumed by returning true.
        int bindingAdapterPosition = vh.getBindingAdapterPosition();
        if (bindingAdapterPosition != -1) {
            videoGridAdapter.onItemLongPress.onLongPress(videoGridAdapter.items.get(bindingAdapterPosition), vh.card);
        }
        return true;
    }

    public static final void handleClick(VH vh, VideoGridAdapter videoGridAdapter, View view) {
        int bindingAdapterPosition = vh.getBindingAdapterPosition();
        if (bindingAdapterPosition != -1) {
            VideoCard videoCard = vh.card;
            // In dislike mode a click only runs the card's undo action, if one is set, and never
            // passes the item to onItemClick.
            if (videoCard.dislikeMode) {
                Action onUndoDislike = videoCard.getOnUndoDislike();
                if (onUndoDislike != null) {
                    onUndoDislike.run();
                    return;
                }
                return;
            }
            videoGridAdapter.onItemClick.invoke(videoGridAdapter.items.get(bindingAdapterPosition));
        }
    }

    public static final void handleFocusChange(VH vh, VideoGridAdapter videoGridAdapter, View view, boolean hasFocus) {
        VideoCard videoCard = vh.card;
        videoCard.setFocused(hasFocus);
        if (hasFocus) {
            // Only gaining focus is reported, using the position read at that moment, which is -1
            // for an unbound holder.
            videoGridAdapter.onItemFocused.invoke(vh.getBindingAdapterPosition());
        }
    }

    public static final boolean handleKeyPress(VH vh, VideoGridAdapter videoGridAdapter, View view, int keyCode, KeyEvent keyEvent) {
        // 21, 22, 19 and 20 are KeyEvent's D-pad left, right, up and down codes.
        boolean isArrowKey = keyCode == 21 || keyCode == 22 || keyCode == 19 || keyCode == 20;
        // For any action other than ACTION_DOWN, arrow keys are reported as handled and other keys
        // are not, so the release of an arrow press is consumed as well.
        if (keyEvent.getAction() != 0) {
            return isArrowKey;
        }
        int bindingAdapterPosition = vh.getBindingAdapterPosition();
        if (bindingAdapterPosition == -1) {
            return false;
        }
        // Held-key repeats still move focus, but the left and right edge callbacks run only on the
        // first press.
        boolean isRepeat = keyEvent.getRepeatCount() > 0;
        ViewParent parent = vh.card.getParent();
        // Focus moves go through the parent grid; if the card is not inside a GridContainer,
        // arrows are still consumed but focus stays where it is.
        GridContainer gridContainer = parent instanceof GridContainer ? (GridContainer) parent : null;
        if (keyCode != 19) {
            if (keyCode != 20) {
                if (keyCode != 21) {
                    if (keyCode != 22) {
                        return false;
                    }
                    int next = bindingAdapterPosition + 1;
                    // Right stops at the last column or the last item. With 4 columns, position 7
                    // is at the edge because 7 % 4 == 3, and in a 6-item list position 5 is also
                    // at the edge.
                    if (bindingAdapterPosition % videoGridAdapter.gridColumns == videoGridAdapter.gridColumns - 1 || next >= videoGridAdapter.items.size()) {
                        if (!isRepeat) {
                            Action action = videoGridAdapter.onRightEdge;
                            if (action != null) {
                                action.run();
                            }
                        }
                        return true;
                    }
                    if (gridContainer != null) {
                        gridContainer.focusIndex(next);
                    }
                    return true;
                } else if (bindingAdapterPosition % videoGridAdapter.gridColumns == 0) {
                    if (!isRepeat) {
                        videoGridAdapter.onLeftEdge.run();
                    }
                    return true;
                } else {
                    if (gridContainer != null) {
                        gridContainer.focusIndex(bindingAdapterPosition - 1);
                    }
                    return true;
                }
            } else {
                int below = bindingAdapterPosition + videoGridAdapter.gridColumns;
                // Down from above a short last row stays put: with 4 columns and 10 items,
                // position 7 would move to 11, which does not exist.
                if (below < videoGridAdapter.items.size() && gridContainer != null) {
                    gridContainer.focusIndex(below);
                }
                return true;
            }
        } else if (bindingAdapterPosition >= videoGridAdapter.gridColumns) {
            if (gridContainer != null) {
                gridContainer.focusIndex(bindingAdapterPosition - videoGridAdapter.gridColumns);
            }
            return true;
        } else {
            videoGridAdapter.onTopEdge.run();
            return true;
        }
    }

    public final List<VideoItem> getItems() {
        return CollectionUtils.toList(items);
    }

    public final void submitList(List<VideoItem> newItems) {
        Checks.checkParam(newItems, "newItems");
        // Copies the new items into the internal list and redraws every row.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public final void appendItems(List<VideoItem> newItems) {
        Checks.checkParam(newItems, "newItems");
        int oldSize = items.size();
        items.addAll(newItems);
        // Reports the added block right after the old end; an empty list sends an insertion with a
        // count of zero.
        notifyItemRangeInserted(oldSize, newItems.size());
    }

    public final void removeAt(int position) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
    }

    public final void replaceItems(List<VideoItem> newItems) {
        Checks.checkParam(newItems, "newItems");
        int oldSize = items.size();
        int newSize = newItems.size();
        items.clear();
        items.addAll(newItems);
        // Reports the shared prefix as changed and the size difference as inserted or removed.
        // Going from 10 to 6 items reports rows 0 to 5 as changed and 4 rows removed from position
        // 6; going from 3 to 8 reports rows 0 to 2 as changed and 5 rows inserted from position 3.
        int min = Math.min(oldSize, newSize);
        if (min > 0) {
            notifyItemRangeChanged(0, min);
        }
        if (newSize > oldSize) {
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        } else if (oldSize > newSize) {
            notifyItemRangeRemoved(newSize, oldSize - newSize);
        }
    }

    public final int getGridColumns() {
        return this.gridColumns;
    }

    /**
     * No notification follows; key navigation and the near-end check use the new value from the
     * next key event or bind onward.
     */
    public final void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final boolean updateProgress(String bvid, long cid, int progress, long progressTime) {
        Checks.checkParam(bvid, "bvid");
        // Searches the list in order for the first item that matches both bvid and cid; index ends
        // at -1 if none matches.
        Iterator<VideoItem> iterator = this.items.iterator();
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            VideoItem videoItem = iterator.next();
            if (UtilsKt.areEqual(videoItem.bvid, bvid) && videoItem.cid == cid) {
                break;
            }
            index++;
        }
        if (index < 0) {
            return false;
        }
        List<VideoItem> list = this.items;
        // Replaces the match with a copy that carries the new progress and progressTime, then
        // redraws only that row; any later item with the same bvid and cid stays unchanged.
        list.set(index, VideoItem.copyWith(list.get(index), 0, progress, progressTime, -1572865));
        notifyItemChanged(index);
        return true;
    }
}
