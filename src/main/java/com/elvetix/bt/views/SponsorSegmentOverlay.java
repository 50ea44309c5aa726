/*
 * Draws coloured ranges on a horizontal track for segments given as start and end values in the
 * units of totalDuration. setDurationAndSegments turns each pair's first and second into an
 * int[2]. onDraw clamps each range to 0..totalDuration and maps it into the padded width. Bar
 * height is scaled from the screen width held in AppContextHolder, not from the display density.
 */
package com.elvetix.bt.views;

import app.core.AppContextHolder;
import app.core.CollectionUtils;
import app.core.EmptyList;
import app.core.SaveResult;
import app.core.UtilsKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SponsorSegmentOverlay extends View {
   public final Paint segmentPaint;
   public float barHeightDp;
   /**
    * A List of int[2] start/end pairs.
    */
   public Object segments;
   public int totalDuration;

   public SponsorSegmentOverlay(Context context, AttributeSet attrs) {
      super(context, attrs);
      UtilsKt.checkParameterIsNotNull("context", context);
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(-1739917);
      this.segmentPaint = paint;
      this.segments = EmptyList.INSTANCE;
      this.barHeightDp = 4.0F;
   }

   public final void setDurationAndSegments(int duration, ArrayList rawSegments) {
      this.totalDuration = duration;
      ArrayList converted = new ArrayList(CollectionUtils.collectionSizeOrDefault(rawSegments, 10));

      for(Object item : rawSegments) {
         SaveResult pair = (SaveResult)item;
         // The numbers are truncated to int and the order is kept; reversed pairs are only
         // filtered out at draw time.
         int[] segment = new int[]{((Number)pair.first).intValue(), ((Number)pair.second).intValue()};
         converted.add(segment);
      }

      this.segments = converted;
      this.invalidate();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      UtilsKt.checkParameterIsNotNull("canvas", canvas);
      if (this.totalDuration > 0 && !((List)this.segments).isEmpty()) {
         float w = (float)(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight());
         if (!(w <= 0.0F)) {
            int screenWidth = AppContextHolder.screenWidthPx;
            // Drawing throws IllegalStateException until the screen width has been set to a
            // positive value.
            if (screenWidth <= 0) {
               throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
            } else {
               // Here dp are scaled by screen width over 960, unlike the display density the other
               // overlays use.
               float density = (float)screenWidth / 960.0F;
               float barH = this.barHeightDp * density;
               float top = ((float)this.getHeight() - barH) / 2.0F;
               float bottom = top + barH;
               float durRatio = (float)this.totalDuration;
               Iterator iterator = ((List)this.segments).iterator();

               while(iterator.hasNext()) {
                  int[] seg = (int[])iterator.next();
                  float segStart = (float)UtilsKt.coerceInInt(seg[0], 0, this.totalDuration);
                  float segEnd = (float)UtilsKt.coerceInInt(seg[1], 0, this.totalDuration);
                  // Empty or reversed ranges are skipped after clamping. With duration 600,
                  // segment [-10, 60] and w 300, the range becomes 0..60 and spans 30 px from the
                  // left padding.
                  if (!(segEnd <= segStart)) {
                     float left = segStart / durRatio * w + (float)this.getPaddingLeft();
                     float right = segEnd / durRatio * w + (float)this.getPaddingLeft();
                     canvas.drawRect(left, top, right, bottom, this.segmentPaint);
                  }
               }

            }
         }
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Returns false so touches pass to the views behind.
      return false;
   }

   public final float getBarHeightDp() {
      return this.barHeightDp;
   }

   public final void setBarHeightDp(float barHeightDp) {
      this.barHeightDp = barHeightDp;
      this.invalidate();
   }

   public final void setSegmentColor(int color) {
      // Replaces the default fill colour for all later draws.
      this.segmentPaint.setColor(color);
      this.invalidate();
   }
}
