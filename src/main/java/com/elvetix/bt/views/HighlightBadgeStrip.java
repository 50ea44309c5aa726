/*
 * Shows small images positioned along a track by time. setDurationAndBadges replaces all children
 * with one square ImageView per item, loads each item's url through Glide, and requests layout.
 * onLayout then places child i at the x given by item i's seconds as a share of duration. The view
 * does no drawing of its own.
 */
package com.elvetix.bt.views;

import app.core.CollectionsKt;
import app.core.EmptyList;
import app.core.Resource2;
import app.core.UtilsKt;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public final class HighlightBadgeStrip extends FrameLayout {
   public final int badgeSizePx;
   public int duration;
   public List items;

   public HighlightBadgeStrip(Context context, AttributeSet attrs) {
      super(context, attrs);
      UtilsKt.checkParameterIsNotNull("context", context);
      this.items = EmptyList.INSTANCE;
      this.badgeSizePx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, this.getResources().getDisplayMetrics());
      // There is no custom drawing, and clipping is off so badges centred near either end can
      // extend past the padding or the bounds.
      this.setWillNotDraw(true);
      this.setClipChildren(false);
      this.setClipToPadding(false);
   }

   public final void setDurationAndBadges(int dur, List items) {
      UtilsKt.checkParameterIsNotNull("items", items);
      this.duration = dur;
      this.items = items;
      // Old badges are removed so that children and items stay index-aligned for onLayout.
      this.removeAllViews();

      for(Resource2 badge : (List<Resource2>)items) {
         ImageView iv = new ImageView(this.getContext());
         iv.setLayoutParams(new FrameLayout.LayoutParams(this.badgeSizePx, this.badgeSizePx));
         iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
         this.addView(iv);
         Glide.with(this).load(badge.url).into(iv);
      }

      this.requestLayout();
   }

   @Override
   public final void onLayout(boolean changed, int l, int t, int r, int b) {
      int trackWidth = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
      // Until the width and duration are both positive, children are not positioned.
      if (trackWidth > 0 && this.duration > 0) {
         float durationF = (float)this.duration;
         int i = 0;

         // Place each badge centered at its time position along the track
         for(int count = this.getChildCount(); i < count; ++i) {
            View child = this.getChildAt(i);
            Resource2 item = (Resource2)CollectionsKt.getOrNull(i, this.items);
            // A child without a matching item at its index is left unplaced.
            if (item != null) {
               // seconds is multiplied by 1000 to match duration's units. For example, 30 s with
               // duration 120000 gives 0.25, so on a 400 px track the centre is 100 px past the
               // left padding.
               float fraction = UtilsKt.coerceInFloat(item.seconds * 1000.0F / durationF, 0.0F, 1.0F);
               int cx = this.getPaddingLeft() + (int)(fraction * (float)trackWidth);
               int left = cx - this.badgeSizePx / 2;
               // Each badge sits at the top edge as a badgeSizePx square, centred horizontally on
               // cx.
               child.layout(left, 0, left + this.badgeSizePx, this.badgeSizePx);
            }
         }

      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Returns false so touches pass to the views behind.
      return false;
   }
}
