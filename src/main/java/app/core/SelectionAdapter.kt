package app.core

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter of the main screen's video grids: one [VideoCardView] per [VideoItem], with the card's
 * own D-pad handling (KeyNavListener) so that leaving the grid at an edge runs that edge's action.
 *
 * [loader] opens a clicked item. [onNeedMore] gets a position whenever a card gains focus, and
 * when a card of the last row is bound, so the panel can load the next page. [onItemClick] runs
 * on D-pad left in the first column, [onItemLongClick] on D-pad up in the first row, and [footer],
 * when set, on D-pad right in the last column or on the last item. [onLongPress], when set, gets
 * the long-pressed item and its card.
 */
class SelectionAdapter(
    @JvmField val loader: ValueTransform,
    val onNeedMore: ValueTransform,
    val onItemClick: ItemSource,
    val onItemLongClick: ItemSource,
    val onLongPress: BinaryFunction? = null,
    val footer: ItemSource? = null,
    var columns: Int = 4,
) : RecyclerView.Adapter<ScrollHostWrapper>() {

    /** The same adapter for callers that name the column count spanCount. */
    constructor(loader: ValueTransform, onNeedMore: ValueTransform, onItemClick: ItemSource, onItemLongClick: ItemSource, onLongPress: BinaryFunction? = null, spanCount: Int) :
        this(loader, onNeedMore, onItemClick, onItemLongClick, onLongPress, null, spanCount)

    /** The adapter's own copy of the shown items; replaceItems swaps its contents. */
    @JvmField
    val items = ArrayList<VideoItem>()

    /** The grid this adapter is attached to, or null while detached. */
    @JvmField
    var recyclerView: RecyclerView? = null

    /** Minimum title height given to every bound card, so the cards of a row line up. */
    @JvmField
    var titleMinHeight = 0

    /** The search keyword marked in the titles; empty marks nothing. */
    var query = ""

    /**
     * Select mode (the history's batch delete): the cards whose key, as [selectionKey] gives it,
     * is in [selectedKeys] are shown full, the others dimmed.
     */
    @JvmField
    var selectMode = false
    @JvmField
    var selectedKeys: Set<*> = emptySet<Any>()
    @JvmField
    var selectionKey: ValueTransform? = null

    /**
     * Whether the list has more to load: while false, binding or focusing the last row does not
     * ask [onNeedMore] for more (the paged grids turn it off at their end).
     */
    @JvmField
    var hasMore = true

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /** Enters or leaves select mode with [keys] picked, and redraws the cards. */
    fun setSelection(selectMode: Boolean, keys: Set<*>) {
        this.selectMode = selectMode
        selectedKeys = keys
        // Rebound in place: a data set change would take the focused card off the grid, and the focus with it.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScrollHostWrapper {
        val card = VideoCardView(parent.context, false)
        card.isFocusable = true
        // As wide as its column: the cover keeps 16:9 at that width.
        card.layoutParams = RecyclerView.LayoutParams(-1, -2)
        if (titleMinHeight == 0) {
            // A two-line title's height, measured on the first card and handed to the cards shown.
            card.titleText.text = "\n"
            card.titleText.measure(0, 0)
            titleMinHeight = card.titleText.measuredHeight
            parent.post(DeferredTask2(5, this))
        }
        return ScrollHostWrapper(card)
    }

    override fun onBindViewHolder(holder: ScrollHostWrapper, position: Int) {
        val card = holder.host
        card.bind(items[position], query)
        card.setTitleMinHeight(titleMinHeight)
        // A recycled card may already hold focus, so its look follows the real focus state.
        card.setFocused(card.hasFocus())
        card.alpha = if (selectMode && selectionKey?.invoke(items[position]) !in selectedKeys) 0.4f else 1.0f
        // Binding a card of the last row asks for more, as focusing one does. With 20 items in 4
        // columns that is positions 16 to 19.
        if (hasMore && position >= items.size - columns) onNeedMore.invoke(position)
        card.onFocusChangeListener = FocusChangeHandler2(holder, this, 19)
        card.setOnClickListener(ClickHandler(holder, this, 27))
        card.setOnKeyListener(KeyNavListener(holder, this, 17))
        // The long press is consumed even when the holder has no position or nothing handles it.
        card.setOnLongClickListener {
            val pos = holder.absoluteAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onLongPress?.apply(items[pos], card)
            true
        }
    }

    /** Shows [newItems] in place of the current items; the list passed in is copied. */
    fun replaceItems(newItems: List<*>) {
        items.clear()
        for (item in newItems) items.add(item as VideoItem)
        notifyDataSetChanged()
    }

    /** Adds [newItems] after the current items, for the next page. */
    /** Drops the item at position (a deleted card); other positions shift down by one. */
    fun removeItem(position: Int) {
        if (position !in items.indices) return
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun appendItems(newItems: List<*>) {
        val start = items.size
        for (item in newItems) items.add(item as VideoItem)
        notifyItemRangeInserted(start, items.size - start)
    }

    companion object {
        /** D-pad left, right, up and down. */
        @JvmField
        val DPAD_KEYS = intArrayOf(21, 22, 19, 20)
    }
}
