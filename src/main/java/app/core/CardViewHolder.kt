/*
 * Gives a card row's icon and four text views as typed fields. They are read once from the item
 * view's tag, so binding code does no view lookups.
 */
package app.core

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CardViewHolder(@JvmField val adapter: MessageCenterView, itemView: LinearLayout) :
    RecyclerView.ViewHolder(itemView) {
    /**
     * The tag must already hold an Array<View> in the order icon then four TextViews. A missing
     * tag, a shorter array or a different order makes the cast or index throw when the holder is
     * built.
     */
    private val views = itemView.getTag() as Array<View>
    val icon: ImageView = views[0] as ImageView
    val primaryText: TextView = views[1] as TextView
    val secondaryText: TextView = views[2] as TextView
    val tertiaryText: TextView = views[3] as TextView
    val extraText: TextView = views[4] as TextView
}
