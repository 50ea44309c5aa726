/*
 * Adds a fixed gap under each RecyclerView item. The gap is computed once at construction as 8
 * times the value MessageCenterView.getDpOf returns for the given view.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public BottomSpacingDecoration(MessageCenterView view) {
        // The int cast truncates, so a factor of 2.75 gives 22 and a factor of 1.3 gives 10.
        this.spacing = (int) (MessageCenterView.getDpOf(view) * 8);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        UtilsKt.checkParameterIsNotNull("outRect", outRect);
        UtilsKt.checkParameterIsNotNull("view", view);
        UtilsKt.checkParameterIsNotNull("state", state);
        outRect.bottom = this.spacing;
    }
}
