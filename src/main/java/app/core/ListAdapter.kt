/*
 * Backs three different RecyclerViews with one adapter; which one is fixed at construction by the
 * owner view passed in. Type 0 is a following strip of avatar tiles, type 1 is message-center
 * cards, and type 2 is watch-stats comment groups. The type picks the layout built in
 * onCreateViewHolder, how items are cast and bound in onBindViewHolder, and the cleanup in
 * onViewRecycled. Each bind attaches new click, focus and key listeners, so they capture the
 * current item and replace those left from the holder's previous item. The list is replaced whole
 * by submitList, partly with ranged notifications by updateRange, or one entry at a time by
 * replaceAt.
 */
package app.core

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.elvetix.bt.R
import java.util.Calendar

/**
 * viewType is the owner kind, not RecyclerView's per-item view type. items holds HeaderUpItem,
 * MessageItem or CommentGroup objects to match it, and each bind casts them without checking.
 */
class ListAdapter private constructor(
    val viewType: Int,
    val owner: FrameLayout,
    @JvmField var items: List<Any>
) : ObservableAdapter() {

    /**
     * The message-center and following owners start with a new ArrayList, the list type that
     * submitList clears and refills in place.
     */
    constructor(messageCenter: MessageCenterView) : this(1, messageCenter, ArrayList())

    constructor(watchStats: WatchStatsView) : this(2, watchStats, emptyList<Any>())

    constructor(following: FollowingView) : this(0, following, ArrayList())

    /**
     * Every owner type reports items.size.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            1 -> items.size
            2 -> items.size
            else -> items.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> {
                val itemHolder = holder as ItemHolder4
                val item = items[position] as HeaderUpItem
                val adapter = itemHolder.owner
                val followingView = adapter.owner as FollowingView
                val container = itemHolder.container
                val icon = itemHolder.icon
                val face = item.face
                // An empty face URL clears the image, so a recycled tile does not keep the
                // previous user's avatar.
                if (face.length > 0) {
                    val url = if (!StringUtils2.containsText(face, "@", false)) face + "@88w_88h.webp" else face
                    (Glide.with(icon.context).load(url)
                        .overrideSize(Int.MIN_VALUE, Int.MIN_VALUE)
                        .registerTransformations(CircleCrop(), true) as ImageRequest2)
                        .into(icon)
                } else {
                    icon.setImageDrawable(null)
                }
                itemHolder.label.setText(item.uname)
                container.setOnClickListener(ClickHandler(followingView, item, 7))
                // Kind 3 of FocusEffectListener casts its target to ItemHolder4, which this holder
                // is.
                container.setOnFocusChangeListener(
                    FocusEffectListener(
                        3,
                        itemHolder,
                    ),
                )
                container.setOnKeyListener(MultiKeyListener(itemHolder, adapter, followingView, item, 1))
                return
            }

            1 -> {
                val cardHolder = holder as CardViewHolder
                val item = items[position] as MessageItem
                val icon = cardHolder.icon
                val quoteView = cardHolder.extraText
                val bodyView = cardHolder.tertiaryText
                val itemView = cardHolder.itemView
                val avatarUrl = item.avatarUrl
                val quote = item.quoteText
                cardHolder.primaryText.setText(item.title)
                val timeView = cardHolder.secondaryText
                val messageCenter = cardHolder.adapter
                val timeSec = item.timeSec
                val timeText: String
                // A timestamp of zero or less shows no time at all.
                if (timeSec <= 0L) {
                    timeText = ""
                } else {
                    // Relative time within a week, a plain date beyond that
                    val elapsed = System.currentTimeMillis() / 1000L - timeSec
                    // Elapsed seconds choose the unit, and each count is truncated: 150 gives 2
                    // minutes, 7200 gives 2 hours and 200000 gives 2 days. A timestamp in the
                    // future gives a negative value and shows as just now.
                    timeText = if (elapsed < 60L) {
                        messageCenter.getFormattedString(R.string.common_time_just_now)
                    } else if (elapsed < 3600L) {
                        messageCenter.getFormattedString(R.string.common_time_minutes_ago, elapsed / 60L)
                    } else if (elapsed < 86400L) {
                        messageCenter.getFormattedString(R.string.common_time_hours_ago, elapsed / 3600L)
                    } else if (elapsed < 604800L) {
                        messageCenter.getFormattedString(R.string.common_time_days_ago, elapsed / 86400L)
                    } else {
                        // From one week on, the device-local calendar date is shown. Calendar
                        // months start at 0, so 1 is added before the month is padded to two
                        // digits.
                        val instance = Calendar.getInstance()
                        instance.setTimeInMillis(timeSec * 1000L)
                        String.format(
                            "%d-%02d-%02d",
                            instance.get(Calendar.YEAR),
                            instance.get(Calendar.MONTH) + 1,
                            instance.get(Calendar.DAY_OF_MONTH)
                        )
                    }
                }
                timeView.setText(timeText)
                var body = item.body
                // An empty body is replaced by a placeholder string so the card does not show a
                // blank body.
                if (body.length == 0) {
                    body = itemView.context.getString(R.string.msg_body_empty)
                }
                // Only tab 0 renders emotes, using the owner's pendingData. Other tabs clear
                // leftover spans first, because the holder may last have shown a tab-0 message.
                if (messageCenter.currentTab == 0) {
                    EmoteSpanner.setSpannedText(bodyView, null, body, messageCenter.pendingData)
                } else {
                    EmoteSpanner.clearSpans(bodyView)
                    bodyView.setText(body)
                }
                // While the owner has a pendingJump, bodies are shown in full. Otherwise they stop
                // at two lines and end in an ellipsis.
                val expanded = messageCenter.pendingJump != null
                bodyView.setMaxLines(if (expanded) Int.MAX_VALUE else 2)
                val ellipsize = if (expanded) null else TextUtils.TruncateAt.END
                bodyView.setEllipsize(ellipsize)
                if (quote.length > 0) {
                    quoteView.setText(itemView.context.getString(R.string.msg_quoted_prefix, quote))
                    quoteView.setVisibility(View.VISIBLE)
                } else {
                    quoteView.setVisibility(View.GONE)
                }
                // The width suffix is appended here without checking for '@', unlike the other two
                // types.
                if (avatarUrl.length > 0) {
                    (Glide.with(icon).load(avatarUrl + "@96w.webp").circleCrop() as ImageRequest2).into(icon)
                } else {
                    icon.setImageDrawable(null)
                }
                // A positive talkerId takes precedence: it opens with mode 0 even when a uri is
                // also present. A uri alone gives mode 1.
                if (item.talkerId > 0L) {
                    itemView.setOnClickListener(MessageClickListener(messageCenter, item, 0))
                } else if (item.uri.length > 0) {
                    itemView.setOnClickListener(
                        MessageClickListener(
                            messageCenter,
                            item,
                            1,
                        ),
                    )
                } else {
                    // Clearing the listener does not undo the clickability that an earlier
                    // setOnClickListener turned on for a reused view, so setClickable(false) is
                    // called explicitly.
                    itemView.setOnClickListener(null)
                    itemView.setClickable(false)
                }
                return
            }

            else -> {
                val channelItem = holder as ChannelItem
                val group = items[position] as CommentGroup
                val title = channelItem.primaryText
                val icon = channelItem.icon
                val container = channelItem.container
                val avatar = group.avatar
                val adapter = channelItem.owner
                val watchStats = adapter.owner as WatchStatsView
                // position counts from the owner's scrollOffset. With scrollOffset 10, the row at
                // position 3 is selected when selectedIndex is 13.
                val isSelected = watchStats.scrollOffset + position == watchStats.selectedIndex
                // Cancels any load still pending for the holder's previous group before binding,
                // so with an empty avatar the icon stays blank.
                Glide.with(container.context).clear(icon)
                if (avatar.length > 0) {
                    val url = if (!StringUtils2.containsText(avatar, "@", false)) avatar + "@80w_80h.webp" else avatar
                    (Glide.with(container.context).load(url)
                        .overrideSize(Int.MIN_VALUE, Int.MIN_VALUE)
                        .registerTransformations(CircleCrop(), true) as ImageRequest2)
                        .into(icon)
                }
                title.setText(group.title)
                // Selection is shown only by color: a different title color and a theme-dependent
                // fill. Unselected rows get fill 0.
                val color = if (isSelected) {
                    if (AppPrefs.isLightTheme()) -570425344 else -167772161
                } else {
                    if (AppPrefs.isLightTheme()) -1728053248 else -905969665
                }
                title.setTextColor(color)
                // The second line shows how many comments the group holds, through the
                // history_stats_videos string.
                channelItem.secondaryText.setText(container.context.getString(R.string.history_stats_videos, group.comments.size))
                val drawable = container.background as GradientDrawable
                val value = if (isSelected) {
                    if (AppPrefs.isLightTheme()) -1 else -14013910
                } else {
                    0
                }
                drawable.setColor(value)
                // The focus, click and key handlers are built around the owner with codes 21, 29
                // and 11. The key handler also receives this adapter.
                container.setOnFocusChangeListener(FocusChangeHandler2(channelItem, watchStats, 21))
                container.setOnClickListener(ClickHandler(channelItem, watchStats, 29))
                container.setOnKeyListener(DpadKeyListener(channelItem, watchStats, adapter, 11))
                return
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout depends on the owner this adapter was created for, not on the requested type
        when (this.viewType) {
            0 -> {
                // Sizes are given in dp and scaled by the owner's density. At density 2.0 the
                // avatar is 88 px square and the tile is 160 px wide.
                val density = (owner as FollowingView).density
                val avatarSize = (44 * density).toInt()
                val itemWidth = (80 * density).toInt()
                val paddingH = (4 * density).toInt()
                val paddingV = (3 * density).toInt()
                val layout = LinearLayout(parent.context)
                // Orientation 1 is vertical, and gravity 1 centers the children horizontally.
                layout.setOrientation(1)
                layout.setGravity(1)
                ViewUtils.applyDefaults(layout)
                layout.setClickable(true)
                layout.setClipChildren(false)
                layout.setClipToPadding(false)
                val drawable = UiHelper.paddedDrawable(layout, paddingH, paddingV, paddingH, paddingV)
                DrawableUtils.applyRadius(8, density, drawable, 0)
                layout.setBackground(drawable)
                val avatarFrame = FrameLayout(parent.context)
                avatarFrame.setClipChildren(false)
                avatarFrame.setClipToPadding(false)
                val avatarView = ImageView(parent.context)
                avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP)
                val avatarBackground = GradientDrawable()
                // Shape 1 is OVAL, which gives a round placeholder behind the avatar until the
                // circle-cropped image loads.
                avatarBackground.setShape(1)
                avatarBackground.setColor(if (AppPrefs.isLightTheme()) -2104859 else -13816531)
                avatarView.setBackground(avatarBackground)
                avatarFrame.addView(avatarView, FrameLayout.LayoutParams(avatarSize, avatarSize))
                // The dot's size adds the stroke on both sides. At density 2.0 the stroke is 3 px
                // and the dot is 3*2 + 18 = 24 px.
                val strokeWidth = (density * 1.5f).toInt()
                val dotSize = strokeWidth * 2 + (9 * density).toInt()
                val dotView = View(parent.context)
                val dotBackground = GradientDrawable()
                dotBackground.setShape(1)
                dotBackground.setColor(-298343)
                dotBackground.setStroke(strokeWidth, -1)
                dotView.setBackground(dotBackground)
                val params = FrameLayout.LayoutParams(dotSize, dotSize)
                params.gravity = 8388693
                avatarFrame.addView(dotView, params)
                layout.addView(avatarFrame, LinearLayout.LayoutParams(avatarSize, avatarSize))
                val textView = TextView(parent.context)
                ViewUtils.setTextSizeSp(
                    (14.0 * AppPrefs.appFontScale()).toFloat(),
                    textView,
                )
                textView.setTextColor(
                    if (AppPrefs.isLightTheme()) 1929379840 else -1375731713,
                )
                textView.setMaxLines(1)
                textView.setEllipsize(TextUtils.TruncateAt.END)
                textView.setGravity(Gravity.CENTER)
                val textParams = LinearLayout.LayoutParams(-1, -2)
                // The label sits 4 dp below the avatar, reusing the horizontal padding value.
                textParams.topMargin = paddingH
                layout.addView(textView, textParams)
                // A fixed width with wrapping height makes every tile in the strip equally wide.
                layout.setLayoutParams(ViewGroup.LayoutParams(itemWidth, -2))
                return ItemHolder4(this, layout, avatarView, textView)
            }

            1 -> {
                val messageCenter = owner as MessageCenterView
                return CardViewHolder(
                    messageCenter,
                    MessageCenterView.createItemView(messageCenter),
                )
            }

            else -> {
                val layout = LinearLayout(parent.context)
                val watchStats = owner as WatchStatsView
                layout.setOrientation(0)
                layout.setGravity(Gravity.CENTER_VERTICAL)
                val scale = watchStats.scale
                // Padding scales with the owner's scale rather than a density: at scale 2.0 it is
                // 16 px across and 12 px down.
                val paddingH = (8 * scale).toInt()
                val paddingV = (6 * scale).toInt()
                val drawable = UiHelper.paddedDrawable(layout, paddingH, paddingV, paddingH, paddingV)
                DrawableUtils.applyRadius(10, scale, drawable, 0)
                layout.setBackground(drawable)
                ViewUtils.applyDefaults(layout)
                return ChannelItem(this, layout)
            }
        }
    }

    /**
     * Type 1 strips emote spans from the body when the card is recycled, and type 2 cancels its
     * avatar load. Following tiles have no cleanup.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (viewType) {
            1 -> {
                val cardHolder = holder as CardViewHolder
                EmoteSpanner.clearSpans(cardHolder.tertiaryText)
                return
            }

            2 -> {
                val channelItem = holder as ChannelItem
                Glide.with(channelItem.container.context).clear(channelItem.icon)
                return
            }

            else -> return
        }
    }

    /**
     * Only usable for the message-center owner. Both owner and items are cast, so items must still
     * be an ArrayList or the cast throws.
     */
    fun submitList(list: List<Any>) {
        @Suppress("UNCHECKED_CAST")
        val current = items as ArrayList<Any>
        // The input is copied before current is cleared, so passing the adapter's own items list
        // refills it with its old contents instead of emptying it.
        val copy = list.toList()
        val recyclerView = (owner as MessageCenterView).recyclerView
        // Spans are cleared across the whole RecyclerView before the reset.
        EmoteSpanner.clearSpans(recyclerView)
        current.clear()
        current.addAll(copy)
        // A full reset with no per-item animation, so every visible card is bound again.
        notifyDataSetChanged()
    }

    // Swaps in the new list and reports the changed ranges at both ends
    fun updateRange(list: List<Any>, leadingRemoved: Int, trailingChanged: Int, leadingChanged: Int, trailingRemoved: Int) {
        // The caller's list is stored as a reference, not copied, so later changes to it affect
        // what the adapter shows.
        items = list
        val listObserver = this
        // A count of zero or less skips its notification.
        if (leadingRemoved > 0) {
            listObserver.notifyItemRangeRemoved(0, leadingRemoved)
        }
        if (trailingChanged > 0) {
            // Changed and removed tail positions are computed from the new list's size. With 20
            // new items, trailingChanged 5 covers positions 15 to 19, and trailingRemoved 3
            // reports positions 20 to 22.
            notifyItemRangeChanged(items.size - trailingChanged, trailingChanged)
        }
        if (trailingRemoved > 0) {
            listObserver.notifyItemRangeRemoved(items.size, trailingRemoved)
        }
        if (leadingChanged > 0) {
            notifyItemRangeChanged(0, leadingChanged)
        }
    }

    fun replaceAt(i: Int, g: CommentGroup) {
        // An out-of-range index is ignored, and nothing is notified.
        if (i >= 0 && (i < items.size)) {
            // Works on a mutable copy, so the list that was handed to updateRange is not modified;
            // afterwards items is that copy.
            val list = items.toMutableList()
            list[i] = g
            items = list
            notifyItemChanged(i)
        }
    }
}
