/*
 * Shows uploader statistics cards for a window of a larger list, so a position inside the adapter
 * plus windowStart gives the index compared with selectedIndex. The adapter never edits its list
 * in place. Each mutator installs a new list first and then sends the matching RecyclerView
 * notification. Every card shows a circular avatar loaded through Glide, the name and a video
 * count. Focus, click and key handling go to listener objects that receive the holder and the
 * outer view.
 */
package com.elvetix.bt.views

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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.elvetix.bt.R
import common.CropTransform
import common.DrawableUtil
import common.FocusChangeListener
import common.UiSettings
import common.UpClickListener
import common.UpInfo
import common.UpKeyListener
import common.ViewUtil

class WatchStatsView {

    inner class UpStatAdapter : RecyclerView.Adapter<UpStatAdapter.VH>() {
        var items: List<UpInfo> = emptyList()

        fun submitList(list: List<UpInfo>) {
            items = list
            // This is a full reset, so RecyclerView rebinds every row and runs no item animations.
            notifyDataSetChanged()
        }

        /**
         * The list passed in is the final content, and the counts describe how it differs from the
         * old one; removals are reported before insertions so each range refers to the list as it
         * stands after the previous notification.
         */
        fun submitWindow(list: List<UpInfo>, removeTop: Int = 0, removeBottom: Int = 0, insertTop: Int = 0, insertBottom: Int = 0) {
            items = list
            if (removeTop > 0) notifyItemRangeRemoved(0, removeTop)
            // Bottom rows start at the new size minus the inserts. With 10 old rows, removeBottom
            // 3 and insertTop 3, the new size is 10, so 3 rows are removed from index 7 and 3 are
            // then inserted at 0.
            if (removeBottom > 0) notifyItemRangeRemoved(items.size - insertTop - insertBottom, removeBottom)
            if (insertBottom > 0) notifyItemRangeInserted(items.size - insertTop - insertBottom, insertBottom)
            if (insertTop > 0) notifyItemRangeInserted(0, insertTop)
        }

        fun moveItem(fromPos: Int, toPos: Int) {
            // Moves that change nothing or fall out of range are dropped silently.
            if (fromPos == toPos || fromPos < 0 || fromPos >= items.size || toPos < 0 || toPos >= items.size) return
            items = items.toMutableList().apply {
                // The item is removed first and then inserted into the shortened list, so [A,B,C]
                // moved from 0 to 2 becomes [B,C,A], which matches notifyItemMoved.
                add(toPos, removeAt(fromPos))
            }
            notifyItemMoved(fromPos, toPos)
        }

        fun updateAt(position: Int, up: UpInfo) {
            // An out-of-range position is ignored, not thrown.
            if (position < 0 || position >= items.size) return
            items = items.toMutableList().apply { set(position, up) }
            notifyItemChanged(position)
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val card = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                val p = (6 * density).toInt()
                background = DrawableUtil.createCardBackground(this, (8 * density).toInt(), p, (8 * density).toInt(), p).apply {
                    DrawableUtil.applyStroke(10, density, this, Color.TRANSPARENT)
                }
                ViewUtil.styleFocusable(this)
            }
            return VH(card)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val upInfo = items[position]
            val title = holder.title; val thumbnail = holder.thumbnail; val card = holder.card
            val faceUrl = upInfo.faceUrl;
            val actualIndex = windowStart + position
            // With windowStart 20, position 3 maps to index 23, so selection stays correct while
            // the window slides.
            val isSelected = actualIndex == selectedIndex

            // The previous request is cleared first so a recycled card never shows the last
            // avatar, including when faceUrl is empty.
            Glide.with(card.context).clear(thumbnail)
            if (faceUrl.isNotEmpty()) {
                // A size suffix is added only when the URL has no '@'; URLs that already contain
                // one are used unchanged.
                val processedUrl = if (!faceUrl.contains("@")) "$faceUrl@80w_80h.webp" else faceUrl
                Glide.with(card.context).load(processedUrl)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform(CropTransform()).into(thumbnail)
            }

            title.text = upInfo.name; title.setTextColor(if (isSelected) Color.WHITE else 0xC9FFFFFF.toInt())

            // 更新数量文本
            holder.countText.text = card.context.getString(R.string.history_stats_videos, upInfo.videos.size)

            val bg = card.background as GradientDrawable
            // Selection is shown only by this fill; 0 makes unselected cards transparent.
            bg.setColor(if (isSelected) 0xFF2A2A2A.toInt() else 0)
            // Listeners are set again on every bind because the holder, and therefore the card, is
            // reused for other items.
            card.onFocusChangeListener = FocusChangeListener(holder, this@WatchStatsView, 5)
            card.setOnClickListener(UpClickListener(holder, this@WatchStatsView, 14))
            card.setOnKeyListener(UpKeyListener(holder, this@WatchStatsView, this@UpStatAdapter, 1))
        }

        /**
         * Children are created once per holder, and the bind only updates their text, image and
         * colors.
         */
        inner class VH(val card: LinearLayout) : RecyclerView.ViewHolder(card) {
            val thumbnail: ImageView = ImageView(card.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(0xFF333333.toInt()) }
            }
            val title: TextView = TextView(card.context).apply {
                textSize = (18f * UiSettings.textScale()).toFloat(); typeface = Typeface.DEFAULT_BOLD
                maxLines = 1; ellipsize = TextUtils.TruncateAt.END
            }
            val countText: TextView = TextView(card.context).apply {
                setTextColor(if (UiSettings.isDarkTheme()) 0x5C000000.toInt() else 0x5CFFFFFF.toInt())
                textSize = (14f * UiSettings.textScale()).toFloat(); maxLines = 1
            }
            init {
                card.addView(thumbnail, LinearLayout.LayoutParams((36 * density).toInt(), (36 * density).toInt()))
                card.addView(android.view.View(card.context), LinearLayout.LayoutParams((8 * density).toInt(), 1))
                val textLayout = LinearLayout(card.context).apply {
                    orientation = LinearLayout.VERTICAL
                    addView(title, LinearLayout.LayoutParams(-1, -2))
                    addView(countText, LinearLayout.LayoutParams(-1, -2))
                }
                // Zero width with weight 1 lets the text column take the width left after the
                // avatar and spacer, so END ellipsizing can take effect.
                card.addView(textLayout, LinearLayout.LayoutParams(0, -2, 1f))
            }
        }

        override fun onViewRecycled(holder: VH) {
            // Clearing on recycle cancels any pending avatar load for this ImageView before the
            // holder is reused.
            Glide.with(holder.card.context).clear(holder.thumbnail)
        }
    }
}
