package app.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every RecyclerView item a fixed right and bottom gap in pixels, as passed, and no left or
 * top gap. This includes the last item in a row or column.
 */
public final class SpacingDecoration2 extends RecyclerView.ItemDecoration {
   public final int variant;
   public final int horizontalSpacing;
   public final int verticalSpacing;

   public SpacingDecoration2(int horizontalSpacing, int verticalSpacing, int variant) {
      this.variant = variant;
      this.horizontalSpacing = horizontalSpacing;
      this.verticalSpacing = verticalSpacing;
   }

   @Override
   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Both variants apply the same offsets.
      switch (this.variant) {
         case 0:
            // parent is neither checked nor used. The offsets come only from the constructor
            // values.
            UtilsKt.checkParameterIsNotNull("outRect", outRect);
            UtilsKt.checkParameterIsNotNull("view", view);
            UtilsKt.checkParameterIsNotNull("state", state);
            outRect.right = this.horizontalSpacing;
            outRect.bottom = this.verticalSpacing;
            return;
         default:
            UtilsKt.checkParameterIsNotNull("outRect", outRect);
            UtilsKt.checkParameterIsNotNull("view", view);
            UtilsKt.checkParameterIsNotNull("state", state);
            outRect.right = this.horizontalSpacing;
            outRect.bottom = this.verticalSpacing;
            return;
      }
   }
}
