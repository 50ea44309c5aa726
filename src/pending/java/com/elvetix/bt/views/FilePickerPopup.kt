/*
 * Builds the rows of the file picker list, with one horizontal card for each entry of the outer
 * items list. Each bind clears the row and adds an icon and a name, both chosen by whether the
 * item is an up entry, a directory or a file. In directory mode, file rows are drawn muted and
 * made inert. Every other row repaints and scales its card on focus, and on click passes its item
 * to handleActivate when canActivateRow allows.
 */
package com.elvetix.bt.views

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvetix.bt.R
import common.DirItem
import common.DrawableUtil
import common.FileItem
import common.PickMode
import common.UiSettings
import common.UpItem
import common.ViewUtil

class FilePickerPopup {

    private inner class RowAdapter : RecyclerView.Adapter<RowVH>() {
        override fun getItemCount(): Int = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH {
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL
                val p = (10 * density).toInt()
                // Both branches of the bind cast this background to GradientDrawable, so
                // createCardBackground has to return one.
                background = DrawableUtil.createCardBackground(this, p, p, p, p).apply {
                    DrawableUtil.applyStroke(6, density, this, Color.TRANSPARENT)
                }
                ViewUtil.styleFocusable(this)
            }
            return RowVH(row)
        }
        override fun onBindViewHolder(holder: RowVH, position: Int) {
            val item = items[position]
            // Holders are recycled, so old children are removed first; otherwise each rebind would
            // append another icon and name.
            holder.row.removeAllViews()

            val focusColor = UiSettings.themePrimaryColor()
            // With an alphaFactor of 0.5 this is 127, and the focus branch shifts it into the top
            // byte over the theme color's RGB: a primary of 0xFF2196F3 becomes 0x7F2196F3.
            val baseFocusAlpha = (UiSettings.alphaFactor() * 255).toInt()
            // Files cannot be picked while choosing a directory
            val isMuted = item is FileItem && mode == PickMode.PICK_DIR
            val color = if (isMuted) 0xADFFFFFF.toInt() else Color.WHITE

            holder.row.addView(TextView(context).apply {
                text = when (item) {
                    is UpItem -> "\u2191"

                    is DirItem -> "\uD83D\uDCC1"
                    is FileItem -> "\uD83D\uDCC4"
                }
                setTextColor(color); textSize = (18f * UiSettings.textScale()).toFloat(); setPadding(0, 0, (10 * density).toInt(), 0)
            })
            holder.row.addView(TextView(context).apply {
                text = when (item) {
                    is UpItem -> context.getString(R.string.file_picker_up_dir)

                    is DirItem -> item.file.name
                    is FileItem -> item.file.name
                }
                // The middle ellipsis keeps both the start and the extension of long names
                // visible, and zero width with weight 1 lets the name fill the space left by the
                // icon.
                setTextColor(color); textSize = (18f * UiSettings.textScale()).toFloat(); maxLines = 1; ellipsize = TextUtils.TruncateAt.MIDDLE
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

            if (isMuted) {
                // A muted row may reuse a holder that was bound as an active row, so the listeners
                // and the focus fill from that bind are cleared here.
                holder.row.isFocusable = false; holder.row.isClickable = false
                holder.row.setOnClickListener(null); holder.row.onFocusChangeListener = null
                (holder.row.background as GradientDrawable).setColor(Color.TRANSPARENT)
            } else {
                // isClickable is not set here because setOnClickListener below makes the view
                // clickable again.
                holder.row.isFocusable = true; holder.row.isFocusableInTouchMode = true
                holder.row.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    val bg = v.background as GradientDrawable
                    if (hasFocus) {
                        bg.setColor((baseFocusAlpha shl 24) or (focusColor and 0x00FFFFFF))
                        bg.setStroke((6 * density).toInt(), focusColor)
                        v.scaleX = 1.02f; v.scaleY = 1.02f; v.elevation = density; v.translationZ = density
                    } else {
                        // On focus loss the alpha is read again from UiSettings, and the fill is a
                        // fixed grey rather than the theme color.
                        val alpha = (255 * UiSettings.alphaFactor()).toInt()
                        bg.setColor(Color.argb(alpha, 60, 60, 60))
                        bg.setStroke((6 * density).toInt(), Color.TRANSPARENT)
                        v.scaleX = 1.0f; v.scaleY = 1.0f; v.elevation = 0f; v.translationZ = 0f
                    }
                }
                holder.row.setOnClickListener {
                    // The lambda captures the item bound at this moment, and clicks do nothing
                    // while canActivateRow is false.
                    if (canActivateRow) handleActivate(item)
                }
            }
        }
    }

    private inner class RowVH(val row: LinearLayout) : RecyclerView.ViewHolder(row)
}
