/*
 * Drives four different RecyclerView lists from one adapter class, and the constructor viewType
 * picks the list and how source is cast. Mode 0 is the dynamic feed's rail of up items with a
 * leading all row. Mode 1 is the file picker's path rows, and mode 2 is local favorite entries
 * with a thumbnail, a time and a saved date. Any other value gives the timeline cards of
 * LoginFrameLayout, which ask for more pages while binding. Every method branches on the same
 * viewType, so a holder built by onCreateViewHolder is always bound by the matching branch of
 * onBindViewHolder.
 */
package app.core

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.R
import java.io.File
import java.util.Calendar

/**
 * source must be the type that matches viewType; a mismatch fails with a ClassCastException at the
 * first cast.
 */
class MultiTypeAdapter(val viewType: Int, val source: Any) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {

        /**
         * Paints one rail row for its state: focus wins over selection, and selection wins over
         * plain. The icon is tinted only when isAll, so avatar rows keep their own image colors in
         * every state.
         */
        fun styleRow(vf: ItemViewHolder, isAll: Boolean, hasFocus: Boolean, isSelected: Boolean) {
            val container = vf.container
            val icon = vf.icon
            val title = vf.title
            val bg = container.background as GradientDrawable
            if (hasFocus) {
                val themeColor = if (AppPrefs.isLightTheme()) AppPrefs.darkenColor(AppPrefs.themeColor()) else AppPrefs.themeColor()
                // The light theme uses a fixed 0.88, i.e. 224 of 255. Otherwise the preference fraction
                // is scaled the same way.
                val alphaVal = if (AppPrefs.isLightTheme()) (0.88 * 255).toInt() else (AppPrefs.videoCardThemeAlpha() * 255).toInt()
                val colorR = Color.red(themeColor)
                val colorG = Color.green(themeColor)
                DrawableUtils.setColorWithAlpha(themeColor, alphaVal, colorR, colorG, bg)
                title.setTextColor(-167772161)
                if (isAll) icon.setColorFilter(-167772161)
            } else if (isSelected) {
                // A selected but unfocused row gets a fixed fill for each theme, and in the dark
                // theme its text uses the same color as a focused row.
                bg.setColor(if (AppPrefs.isLightTheme()) 335544320 else 872415231)
                title.setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
                if (isAll) icon.setColorFilter(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
            } else {
                // A plain row's fill is set to 0, which is fully transparent, so only the text and
                // icon colors mark it.
                bg.setColor(0)
                title.setTextColor(if (AppPrefs.isLightTheme()) -1728053248 else -905969665)
                if (isAll) icon.setColorFilter(if (AppPrefs.isLightTheme()) -1728053248 else -905969665)
            }
        }
    }

    /**
     * Mode 0 counts one extra row for the leading all entry; for example, 5 rail items give 6
     * rows. The other modes map one row to each item.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> (source as DynamicFeedView).railItems.size + 1
            1 -> ((source as FilePickerDialog).items as List<*>).size
            2 -> (source as TabListBuilder).items.size
            else -> (source as LoginFrameLayout).items.size
        }
    }

    /**
     * Only the rail uses two view types: 0 for the all row at position 0 and 1 for every item row.
     * RecyclerView therefore recycles the two kinds separately, while the other modes use the
     * single default type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (viewType) {
            0 -> if (position == 0) 0 else 1
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Builds the row shell from the adapter's viewType and ignores vt, so both rail view types get
     * the same layout. Rows for modes 1 and 2 are left empty here because binding removes and
     * rebuilds their children every time.
     */
    override fun onCreateViewHolder(parent: ViewGroup, vt: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val feed = source as DynamicFeedView
                val container = LinearLayout(parent.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    // Dimensions are dp values multiplied by feed.scale and truncated to pixels;
                    // for example, a scale of 2 gives 16 px horizontal and 8 px vertical padding.
                    val padH = (8 * feed.scale).toInt()
                    val padV = (4 * feed.scale).toInt()
                    val bg = UiHelper.createPaddedBackground(this, padH, padV, padH, padV)
                    bg.setCornerRadius(8 * feed.scale)
                    bg.setColor(Color.TRANSPARENT)
                    background = bg
                    isFocusable = true
                    isFocusableInTouchMode = true
                    isClickable = true
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    ).apply { bottomMargin = (3 * feed.scale).toInt() }
                }
                val iconSize = (28 * feed.scale).toInt()
                val icon = ImageView(parent.context).apply {
                    setTag(R.id.focus_tint_exempt, true)
                }
                container.addView(icon, LinearLayout.LayoutParams(iconSize, iconSize))
                val strokeDp = (1 * feed.scale).toInt()
                // The badge dot holds a 7 dp fill plus its 1 dp stroke on each side; for example,
                // a scale of 3 gives a 3 px stroke and a 27 px dot.
                val dotSize = strokeDp * 2 + (7 * feed.scale).toInt()
                val dot = View(parent.context).apply {
                    visibility = View.GONE
                    background = GradientDrawable().apply {
                        setShape(GradientDrawable.OVAL)
                        setColor(-298343)
                        setStroke(strokeDp, -1)
                    }
                }
                val title = TextView(parent.context).apply {
                    ViewUtils.setTextSize((16f * AppPrefs.appFontScale()).toFloat(), this)
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    setPadding((8 * feed.scale).toInt(), 0, 0, 0)
                }
                // The title takes the remaining width with weight 1, which pushes the dot to the
                // row's end. Children are added in the order icon, title, dot.
                container.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                container.addView(dot, LinearLayout.LayoutParams(dotSize, dotSize).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    marginStart = (6 * feed.scale).toInt()
                })
                val holder = ItemViewHolder(container, icon, title, dot)
                // The key listener is attached once per holder here. The focus and touch handlers
                // are replaced on every bind because they capture the position and item.
                container.setOnKeyListener(KeyNavListener(feed, holder, 0))
                holder
            }
            1 -> {
                val dialog = source as FilePickerDialog
                val row = LinearLayout(dialog.activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    // Padded 10 dp on all sides. The icon and label children are only added in
                    // onBindViewHolder.
                    val pad = (10 * dialog.scale).toInt()
                    val bg = UiHelper.createPaddedBackground(this, pad, pad, pad, pad)
                    DrawableUtils.setCornerAndColor(6, dialog.scale, bg, 0)
                    background = bg
                    ViewUtils.applyFocusStyle(this)
                }
                RowHolder(dialog, row)
            }
            2 -> {
                val builder = source as TabListBuilder
                val row = LinearLayout(builder.activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    // One 8 dp value in pixels serves both as the padding on every side and as the
                    // corner radius; for example, a density of 2 gives 16.
                    val radius = 8 * builder.density
                    val pad = radius.toInt()
                    val bg = UiHelper.createPaddedBackground(this, pad, pad, pad, pad)
                    bg.setCornerRadius(radius)
                    bg.setColor(Color.TRANSPARENT)
                    background = bg
                    ViewUtils.applyFocusStyle(this)
                }
                LayoutHolder(this, row)
            }
            else -> {
                val context = parent.context
                val lf = source as LoginFrameLayout
                // Focus and key listeners go on the card once here; only the click handler is
                // replaced in onBindViewHolder.
                val card = Context2(context, lf.columns).apply {
                    isClickable = true
                    ViewUtils.applyFocusStyle(this)
                    layoutParams = RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                    )
                }
                val holder = SourceWrapper(card)
                card.setOnFocusChangeListener(FocusChangeListener(card, 0))
                card.setOnKeyListener(KeyNavListener(holder, lf, 13))
                holder
            }
        }
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                // Row 0 is the all entry, and row n shows rail item n - 1. getOrNull with orEmpty
                // turns a missing item into an empty name or face instead of throwing.
                val holder = vh as ItemViewHolder
                val feed = source as DynamicFeedView
                val container = holder.container
                val icon = holder.icon
                val isAll = position == 0
                val itemId = feed.selectedItemIdAt(position)
                val items = feed.railItems
                // The badge view is shown only for item rows whose id is in railBadgeIds; the all
                // row never shows it.
                holder.divider.visibility = if (!isAll && feed.railBadgeIds.contains(itemId)) View.VISIBLE else View.GONE
                holder.title.text = if (isAll) {
                    feed.getContext().getString(R.string.dynamic_up_rail_all)
                } else {
                    items.getOrNull(position - 1)?.name.orEmpty()
                }
                if (isAll) {
                    icon.setImageResource(R.drawable.ic_sidebar_dynamic)
                } else {
                    // Drops any color filter left on the recycled icon before loading the avatar
                    // at 28 dp, since only the all row is meant to be tinted.
                    icon.setColorFilter(null)
                    val face = items.getOrNull(position - 1)?.face.orEmpty()
                    MediaHelper.loadAvatar(icon, face, (28 * feed.scale).toInt())
                }
                // Styling uses the row's current focus and whether its id matches
                // feed.selectedItemId, so a rebind after a selection change restyles the row at
                // once.
                styleRow(holder, isAll, container.hasFocus(), itemId == feed.selectedItemId)
                // The focus listener is replaced on each bind so that it carries this row's
                // current position.
                container.setOnFocusChangeListener(FocusStyleListener(this, holder, position, feed))
                MediaUtils.setupTouchListener(container, null, null, RailItemAction(feed, itemId, holder, isAll, this))
            }
            1 -> {
                val pathItem = ((source as FilePickerDialog).items as List<*>)[position] as PathItem
                val rowHolder = vh as RowHolder
                val dialog = rowHolder.owner
                val row = rowHolder.row
                // Rows are recycled, so all children are removed and rebuilt on each bind.
                row.removeAllViews()
                val themeColor = if (AppPrefs.isLightTheme()) {
                    AppPrefs.darkenColor(AppPrefs.themeColor())
                } else {
                    AppPrefs.themeColor()
                }
                // Uses the same alpha rule as styleRow, scaled to 0 to 255; for example, a
                // preference fraction of 0.5 gives 127.
                val alphaPercent = if (AppPrefs.isLightTheme()) 0.88 else AppPrefs.videoCardThemeAlpha()
                val alphaVal = (alphaPercent * 255).toInt()
                // A file is shown but disabled only when picking a directory. Directories and the
                // up entry stay selectable in every mode.
                val isIgnored = pathItem is FileItem && dialog.mode == PickMode.PICK_DIR
                val textColor = if (isIgnored) {
                    if (AppPrefs.isLightTheme()) 1929379840 else -1375731713
                } else {
                    if (AppPrefs.isLightTheme()) -570425344 else -167772161
                }
                val ctx = dialog.activity
                val icon = TextView(ctx).apply {
                    text = when (pathItem) {
                        is UpDir -> "↑"
                        is DirEntry -> "📁"
                        is FileItem -> "📄"
                        else -> ""
                    }
                    setTextColor(textColor)
                    ViewUtils.setTextSize((18f * AppPrefs.appFontScale()).toFloat(), this)
                    setPadding(0, 0, (10 * dialog.scale).toInt(), 0)
                }
                row.addView(icon)
                val label = TextView(ctx).apply {
                    text = when (pathItem) {
                        is UpDir -> ctx.getString(R.string.file_picker_up_dir)
                        is DirEntry -> pathItem.dir.name
                        is FileItem -> pathItem.file.name
                        else -> ""
                    }
                    setTextColor(textColor)
                    ViewUtils.setTextSize((18f * AppPrefs.appFontScale()).toFloat(), this)
                    maxLines = 1
                    // A middle ellipsis keeps both the start and the end of a long name, such as
                    // its extension, visible.
                    ellipsize = TextUtils.TruncateAt.MIDDLE
                }
                row.addView(label, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                // Ignored rows lose focus, click and focus-change handling and get a transparent
                // fill, so focus navigation passes over them.
                if (isIgnored) {
                    row.isFocusable = false
                    row.isClickable = false
                    row.setOnClickListener(null)
                    row.onFocusChangeListener = null
                    (row.background as GradientDrawable).setColor(Color.TRANSPARENT)
                } else {
                    // The ignored branch changes the row itself, and rows are reused across
                    // positions. This branch therefore installs the focus style, the focus
                    // listener and the touch handler again on every bind.
                    ViewUtils.applyFocusStyle(row)
                    row.setOnFocusChangeListener(RowFocusListener(alphaVal, themeColor, 0, rowHolder))
                    MediaUtils.setupTouchListener(row, null, null, ActionDispatcher2(dialog, pathItem, 6))
                }
            }
            2 -> {
                val item = (source as TabListBuilder).items[position] as LocalFavNode
                val holder = vh as LayoutHolder
                val adapter = holder.owner
                val thumbnailPath = item.thumbnailRel
                val row = holder.container
                row.removeAllViews()
                val themeColor = if (AppPrefs.isLightTheme()) {
                    AppPrefs.darkenColor(AppPrefs.themeColor())
                } else {
                    AppPrefs.themeColor()
                }
                val dialog = adapter.source as TabListBuilder
                val context = dialog.activity
                val imageView = ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundColor(if (AppPrefs.isLightTheme()) 0xFFFFFFFF.toInt() else 0xFF2A2A2A.toInt())
                }
                val scale = dialog.density
                // The thumbnail box is 96 by 54 dp, a 16:9 frame filled by center crop over the
                // fixed placeholder background.
                row.addView(imageView, LinearLayout.LayoutParams((96 * scale).toInt(), (54 * scale).toInt()))
                // A thumbnail is drawn only when the relative path is non-empty, the file exists
                // under filesDir and BitmapFactory decodes it. Otherwise the placeholder
                // background stays.
                if (thumbnailPath.isNotEmpty()) {
                    val file = File(context.filesDir, thumbnailPath)
                    if (file.exists()) {
                        val bm = BitmapFactory.decodeFile(file.absolutePath)
                        if (bm != null) imageView.setImageBitmap(bm)
                    }
                }
                val column = UiHelper.createLinearLayout(context, 1, 0).apply {
                    setPadding((10 * scale).toInt(), 0, 0, 0)
                }
                val timeStr = run {
                    // Integer division drops the milliseconds, and hours appear only when nonzero;
                    // for example, 3725000 ms gives 01:02:05 and 125000 ms gives 02:05.
                    val seconds = item.positionMs / 1000
                    val hours = seconds / 3600
                    val minutes = (seconds % 3600) / 60
                    val secs = seconds % 60
                    if (hours > 0) String.format("%02d:%02d:%02d", hours, minutes, secs) else String.format("%02d:%02d", minutes, secs)
                }
                val timeText = TextView(context).apply {
                    text = timeStr
                    setTextColor(if (AppPrefs.isLightTheme()) -570425344 else -167772161)
                    ViewUtils.setTextSize((18f * AppPrefs.appFontScale()).toFloat(), this)
                    typeface = Typeface.DEFAULT_BOLD
                }
                column.addView(timeText)
                val label = TextView(context).apply {
                    val note = item.note
                    // An empty note falls back to the subtitle snippet, shown on at most two
                    // lines.
                    text = if (note.isEmpty()) item.subtitleSnippet else note
                    setTextColor(if (AppPrefs.isLightTheme()) -1728053248 else -905969665)
                    ViewUtils.setTextSize((16f * AppPrefs.appFontScale()).toFloat(), this)
                    maxLines = 2
                    ellipsize = TextUtils.TruncateAt.END
                }
                column.addView(label)
                row.addView(column, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                val savedLabel = TextView(context).apply {
                    val appContext = getContext()
                    val ts = item.createdAt
                    // Calendar.MONTH is zero-based, hence the + 1, and the calendar uses the
                    // default time zone. A createdAt of 0 or less passes an empty date into the
                    // saved-at text.
                    val fmt = if (ts > 0) {
                        val cal = Calendar.getInstance().apply { timeInMillis = ts }
                        context.getString(R.string.local_fav_saved_at_date_fmt, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
                    } else ""
                    text = appContext.getString(R.string.local_fav_saved_at, fmt)
                    setTextColor(if (AppPrefs.isLightTheme()) 1929379840 else -1375731713)
                    ViewUtils.setTextSize((14f * AppPrefs.appFontScale()).toFloat(), this)
                    setPadding((8 * scale).toInt(), 0, 0, 0)
                }
                row.addView(savedLabel, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ))
                // The tap, long press and focus handlers are replaced on every bind because they
                // capture this item and holder.
                MediaUtils.setupTouchListener(row, null, null, ActionDispatcher2(dialog, item, 12))
                row.setOnLongClickListener(EntryLongClickListener(dialog, item, 0))
                row.setOnFocusChangeListener(FocusHandler(5, holder))
            }
            else -> {
                val holder = vh as SourceWrapper
                val card = holder.source
                val lf = source as LoginFrameLayout
                val items = lf.items
                // card.hasFocus() is passed so the card is bound for its current focus state.
                card.bind(items[position] as DynamicTimelineItem, card.hasFocus())
                // Asks for more while binding one of the last three items; with 20 items,
                // positions 17 to 19 do it. This only happens when hasMore is set and no load is
                // running.
                if (position >= items.size - 3 && lf.hasMore && !lf.loading) lf.load(false)
                // The click handler is replaced on each bind, while the card's focus and key
                // listeners from onCreateViewHolder stay.
                card.setOnClickListener(ClickHandler(holder, lf, 20))
            }
        }
    }

    /**
     * Swaps the rail contents and reports the change as exact ranges shifted by one for the all
     * row, so row 0 is never notified. It only works in mode 0, since source is cast to
     * DynamicFeedView.
     */
    fun replaceItems(newItems: List<DynUpItem>) {
        val feed = source as DynamicFeedView
        val oldSize = feed.railItems.size
        val newSize = newItems.size
        feed.railItems.clear()
        feed.railItems.addAll(newItems)

        // Rows present in both lists are reported as changed with the LOCK payload. This adapter
        // has no payload overload of onBindViewHolder, so RecyclerView fully rebinds those rows.
        val min = minOf(oldSize, newSize)

        if (min > 0) {
            notifyItemRangeChanged(1, min, DynamicFeedView.LOCK)
        }

        // For example, with old 5 and new 3, rows 1 to 3 change and rows 4 and 5 are removed. With
        // old 2 and new 4, rows 1 and 2 change and two rows are inserted at 3.
        if (newSize > oldSize) {
            notifyItemRangeInserted(oldSize + 1, newSize - oldSize)
        } else if (oldSize > newSize) {
            notifyItemRangeRemoved(newSize + 1, oldSize - newSize)
        }
    }
}
