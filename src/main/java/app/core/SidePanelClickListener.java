/*
 * Click handler for one row of a side panel; every click records the row as the panel's selected
 * index. If the row was not already selected, or its item is navigable, the item's action runs (if
 * it has one) and the panel's selection refreshes at once. Clicking the row that is already
 * selected, when its item is not navigable, instead recolours the marker and highlight of every
 * row view in place and posts a TaskDispatcher on the container after 150 ms.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Iterator;

public final class SidePanelClickListener implements View.OnClickListener {
    public final CommentPanel panel;
    public final int position;
    public final boolean isSelected;
    public final CommentItem state;
    public final LinearLayout container;

    public SidePanelClickListener(CommentPanel commentPanel, int position, boolean isSelected, CommentItem commentItem, LinearLayout linearLayout) {
        this.panel = commentPanel;
        this.position = position;
        this.isSelected = isSelected;
        this.state = commentItem;
        this.container = linearLayout;
    }

    @Override
    public final void onClick(View v) {
        panel.selectedIndex = position;
        if (!isSelected || state.navigable) {
            ItemSource itemSource = state.source;
            if (itemSource != null) {
                itemSource.invoke();
            }
            panel.refreshSelection();
        } else {
            // move the marker highlight to the chosen row, then refresh after a short delay
            Iterator it = panel.itemViews.iterator();
            // index counts every item view, including those that are not LinearLayouts, so it
            // lines up with position.
            int index = 0;
            while (it.hasNext()) {
                int index2 = index + 1;
                View childView = (View) it.next();
                {
                    GradientDrawable markerBg;
                    LinearLayout childContainer = childView instanceof LinearLayout ? (LinearLayout) childView : null;
                    if (childContainer != null) {
                        int childCount = childContainer.getChildCount();
                        int jobCheckIndex = 0;
                        while (true) {
                            if (jobCheckIndex >= childCount) {
                                break;
                            }
                            View child = childContainer.getChildAt(jobCheckIndex);
                            // Only the first child tagged as a marker that also has a
                            // GradientDrawable background is recoloured: the accent colour on the
                            // clicked row, 0 (fully transparent) on every other row.
                            if (UtilsKt.areEqual(child.getTag(), "player_side_panel_marker")) {
                                Drawable background = child.getBackground();
                                if (background instanceof GradientDrawable) {
                                    markerBg = (GradientDrawable) background;
                                } else {
                                    markerBg = null;
                                }
                                if (markerBg != null) {
                                    markerBg.setColor(index == position ? panel.accentColor : 0);
                                    break;
                                }
                            }
                            jobCheckIndex++;
                        }
                        // Applied to every LinearLayout row, even one that has no marker.
                        panel.applyHighlight(childView, index == position, false, 0);
                    }
                }
                index = index2;
            }
            TaskDispatcher postRefresh = new TaskDispatcher(state, panel, 4);
            container.postDelayed(postRefresh, 150L);
        }
    }
}
