/*
 * Draws thin marks across a horizontal track at time positions: each mark is gapWidthDp wide and
 * barHeightDp tall, centred vertically. setDurationAndGaps stores the duration and the positions
 * that lie strictly inside it, and onDraw maps each position to x within the padded width.
 */
package com.elvetix.bt.views;

import app.core.EmptyList;
import app.core.UtilsKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ChapterGapOverlay extends View {
   public final Paint gapPaint;
   public float barHeightDp;
   public float gapWidthDp;
   /**
    * Holds a List of Numbers in the same units as totalDuration.
    */
   public Object gapPositions;
   public int totalDuration;

   public ChapterGapOverlay(Context context, AttributeSet attrs) {
      super(context, attrs);
      UtilsKt.checkParameterIsNotNull("context", context);
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(1728053247);
      this.gapPaint = paint;
      this.gapPositions = EmptyList.INSTANCE;
      this.barHeightDp = 4.0F;
      this.gapWidthDp = 2.0F;
   }

   public final void setDurationAndGaps(int duration, ArrayList gaps) {
      this.totalDuration = duration;
      ArrayList filtered = new ArrayList();

      // Keep only gaps strictly inside the duration
      for(Object gap : gaps) {
         int it = ((Number)gap).intValue();
         // Positions at 0 or at the end are dropped, and so is every position when duration is 0
         // or less.
         if (it > 0 && it < duration) {
            filtered.add(gap);
         }
      }

      this.gapPositions = filtered;
      this.invalidate();
   }

   public final float getBarHeightDp() {
      return this.barHeightDp;
   }

   public final float getGapWidthDp() {
      return this.gapWidthDp;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      UtilsKt.checkParameterIsNotNull("canvas", canvas);
      if (this.totalDuration > 0 && !((List)this.gapPositions).isEmpty()) {
         float w = (float)(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight());
         if (!(w <= 0.0F)) {
            float density = this.getResources().getDisplayMetrics().density;
            float barH = this.barHeightDp * density;
            float gapW = this.gapWidthDp * density;
            // Bar height is converted from dp with the display density and centred in the view's
            // height.
            float top = ((float)this.getHeight() - barH) / 2.0F;
            float bottom = top + barH;
            float durRatio = (float)this.totalDuration;

            for(Object position : (List)this.gapPositions) {
               // For duration 1000, position 250, a 400 px track and left padding 10, pos is 110;
               // with gapW 4 px the mark spans 108 to 112.
               float pos = (float)((Number)position).intValue() / durRatio * w + (float)this.getPaddingLeft();
               canvas.drawRect(pos - gapW / 2.0F, top, pos + gapW / 2.0F, bottom, this.gapPaint);
            }

         }
      }
   }

   public final void setBarHeightDp(float barHeightDp) {
      this.barHeightDp = barHeightDp;
      this.invalidate();
   }

   public final void setGapWidthDp(float gapWidthDp) {
      this.gapWidthDp = gapWidthDp;
      this.invalidate();
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Returns false so touches pass to the views behind.
      return false;
   }
}
