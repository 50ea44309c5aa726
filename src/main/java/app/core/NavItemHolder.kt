/*
 * Caches the child views of a fixed nested row layout by child index when the holder is built, so
 * binding code can reach them without lookups. Child 1 of the root is never read.
 */
package app.core

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NavItemHolder(val root: LinearLayout) : RecyclerView.ViewHolder(root) {
    /**
     * Every lookup casts by position, so the layout must keep this exact child order and these
     * types, or construction throws a ClassCastException.
     */
    val frameIcon: ImageView = (root.getChildAt(0) as FrameLayout).getChildAt(0) as ImageView
    val frameDivider: View = (root.getChildAt(0) as FrameLayout).getChildAt(1)
    val infoRow: LinearLayout = (root.getChildAt(0) as FrameLayout).getChildAt(2) as LinearLayout
    val iconLeft: ImageView = infoRow.getChildAt(0) as ImageView
    val titleView: TextView = infoRow.getChildAt(1) as TextView
    val iconRight: ImageView = infoRow.getChildAt(2) as ImageView
    val subtitleView: TextView = infoRow.getChildAt(3) as TextView
    val badgeView: TextView = (root.getChildAt(0) as FrameLayout).getChildAt(3) as TextView
    val labelOne: TextView = (root.getChildAt(2) as LinearLayout).getChildAt(0) as TextView
    val labelTwo: TextView = (root.getChildAt(2) as LinearLayout).getChildAt(1) as TextView
}
