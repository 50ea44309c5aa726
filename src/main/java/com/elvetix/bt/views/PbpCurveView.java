/*
 * Draws a filled area curve from a series of samples, then repaints the watched runs in the theme
 * colour, cut off at the playback position. setData fills near-zero samples by interpolation,
 * scales them to 0..1 against their peak, and resets the watched flags and playback. setWatched
 * and setPlaybackFraction then update the highlight. Both fills reuse the path built in onDraw,
 * and empty data hides the view.
 */
package com.elvetix.bt.views;

import app.core.ArrayUtils;
import app.core.UtilsKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.NoSuchElementException;

public final class PbpCurveView extends View {
   public final Paint fillPaint;
   /**
    * Sample heights as shares of the view height, one equal-width bar each.
    */
   public float[] heights;
   public final Paint watchedPaint;
   /**
    * One flag per bar; if the array is shorter, the missing bars count as not watched.
    */
   public boolean[] watched;
   public final Path curvePath;
   public int themeColor;
   public float playbackFraction;

   public PbpCurveView(Context context, AttributeSet attrs) {
      super(context, attrs);
      UtilsKt.checkParameterIsNotNull("context", context);
      this.heights = new float[0];
      this.curvePath = new Path();
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(1308622847);
      this.fillPaint = paint;
      paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      this.watchedPaint = paint;
      this.watched = new boolean[0];
      this.setThemeColor(-8271996);
   }

   public final int getThemeColor() {
      return this.themeColor;
   }

   public final float getPlaybackFraction() {
      return this.playbackFraction;
   }

   public final boolean[] getWatched() {
      return this.watched;
   }

   @Override
   public final void onDraw(Canvas canvas) {
      UtilsKt.checkParameterIsNotNull("canvas", canvas);
      if (this.heights.length == 0) {
         return;
      }

      float paddingLeft = (float)this.getPaddingLeft();
      float rect = (float)this.getWidth() - (float)this.getPaddingRight();
      float bottom = (float)this.getHeight();
      float contentWidth = rect - paddingLeft;
      if (contentWidth <= 0.0F) {
         return;
      }

      int count = this.heights.length;
      float countF = (float)count;
      float barWidth = contentWidth / countF;
      Path path = this.curvePath;
      path.reset();
      // The outline starts at bottom left and rises to the first height at the left edge. It
      // passes through each bar's centre, meets the right edge at the last height, and closes
      // along the bottom.
      path.moveTo(paddingLeft, bottom);

      for(int i = 0, size = this.heights.length; i < size; ++i) {
         float cx = barWidth / (float)2 + ((float)i * barWidth + paddingLeft);
         // A height of 1 reaches the top edge and 0 the bottom; top padding is not applied.
         float y = bottom - this.heights[i] * bottom;
         if (i == 0) {
            path.lineTo(paddingLeft, y);
         }

         path.lineTo(cx, y);
      }

      float[] values = this.heights;
      UtilsKt.checkParameterIsNotNull("<this>", values);
      if (values.length == 0) {
         throw new NoSuchElementException("Array is empty.");
      } else {
         path.lineTo(rect, bottom - values[values.length - 1] * bottom);
         path.lineTo(rect, bottom);
         path.close();
         canvas.drawPath(path, this.fillPaint);
         if (this.watched.length == 0) {
            return;
         }

         // Index of the bar holding playback: a fraction of 0.5 with 10 bars gives 5, and 1.0
         // gives 10, which is clamped to 9.
         int playedIdx = (int)(this.playbackFraction * countF);
         int lastIdx = count - 1;
         playedIdx = UtilsKt.coerceInInt(playedIdx, 0, lastIdx);
         float playedX = contentWidth * this.playbackFraction + paddingLeft;
         canvas.save();
         int runStart = -1;
         // The first clip is applied inside the save above; later runs restore and save again, so
         // each clip replaces the previous one instead of intersecting it.
         int clipActive = 0;

         // Fill each run of watched bars, stopping at the playback position
         for(int i = 0; i < count; ++i) {
            boolean[] flags = this.watched;
            boolean isWatched;
            if (i >= 0 && i < flags.length) {
               isWatched = flags[i];
            } else {
               isWatched = false;
            }

            if (isWatched && runStart < 0) {
               runStart = i;
            }

            // A run closes at the first unwatched bar or at the last bar.
            if ((!isWatched || i == lastIdx) && runStart >= 0) {
               int runEnd;
               if (isWatched) {
                  runEnd = i;
               } else {
                  runEnd = i - 1;
               }

               float x1 = (float)runStart * barWidth + paddingLeft;
               float endX;
               // A run that ends in the bar holding playback stops at playedX instead of the bar's
               // right edge; if that leaves no width, the run is not drawn.
               if (playedIdx == runEnd) {
                  endX = playedX;
               } else {
                  endX = (float)(runEnd + 1) * barWidth + paddingLeft;
               }

               if (endX > x1) {
                  if (clipActive == 0) {
                     canvas.clipRect(x1, 0.0F, endX, bottom);
                     clipActive = 1;
                  } else {
                     canvas.restore();
                     canvas.save();
                     canvas.clipRect(x1, 0.0F, endX, bottom);
                  }

                  canvas.drawPath(path, this.watchedPaint);
               }

               runStart = -1;
            }
         }

         // Pops the single save, whether or not any run set a clip.
         canvas.restore();
      }
   }

   public final void setThemeColor(int value) {
      this.themeColor = value;
      // Keeps the theme colour's low 24 RGB bits and ORs in fixed alpha bits in place of its own
      // alpha.
      this.watchedPaint.setColor(value & 16777215 | 1711276032);
   }

   public final void setPlaybackFraction(float value) {
      this.playbackFraction = UtilsKt.coerceInFloat(value, 0.0F, 1.0F);
      this.invalidate();
   }

   public final void setWatched(boolean[] value) {
      UtilsKt.checkParameterIsNotNull("value", value);
      this.watched = value;
      this.invalidate();
   }

   public final void setData(int[] raw) {
      UtilsKt.checkParameterIsNotNull("raw", raw);
      if (raw.length == 0) {
         this.heights = new float[0];
         this.setWatched(new boolean[0]);
         this.setPlaybackFraction(0.0F);
         this.setVisibility(GONE);
      } else {
         // Samples at or below one hundredth of the peak count as near zero; integer division
         // makes the threshold 0 for peaks under 100.
         int peak = ArrayUtils.max(raw);
         if (peak < 1) {
            peak = 1;
         }

         int absZeroMax = peak / 100;
         int[] cleaned = Arrays.copyOf(raw, raw.length);
         UtilsKt.checkNotNullExpressionValue("copyOf(...)", cleaned);
         int i = 0;

         // Replace runs of near-zero samples by interpolating between their neighbours
         while(i < cleaned.length) {
            if (cleaned[i] <= absZeroMax) {
               int runStart = i;
               int runEnd;

               for(runEnd = i; runEnd < cleaned.length && cleaned[runEnd] <= absZeroMax; ++runEnd) {
               }

               // Interpolation ends are read from raw, not cleaned, and a neighbour past either
               // end of the array counts as 0.
               int before;
               if (i > 0) {
                  before = raw[i - 1];
               } else {
                  before = 0;
               }

               int after;
               if (runEnd < raw.length) {
                  after = raw[runEnd];
               } else {
                  after = 0;
               }

               int span = runEnd - i + 1;

               // For raw [50, 0, 0, 80], the threshold is 0 and the run covers indices 1 and 2,
               // with before 50, after 80 and span 3; they become 50 + 30/3 = 60 and 50 + 60/3 =
               // 70.
               for(int k = i; k < runEnd; ++k) {
                  cleaned[k] = (int)((float)(after - before) * ((float)(k - runStart + 1) / (float)span) + (float)before);
               }

               i = runEnd;
            } else {
               ++i;
            }
         }

         // The peak is taken again after cleaning and held at 1 or more, so all-zero input gives
         // heights of 0 without dividing by zero.
         peak = ArrayUtils.max(cleaned);
         if (peak < 1) {
            peak = 1;
         }

         int length = cleaned.length;
         float[] normalized = new float[length];

         for(i = 0; i < length; ++i) {
            normalized[i] = (float)cleaned[i] / (float)peak;
         }

         this.heights = normalized;
         // New data clears the watched flags to one false per sample and rewinds playback to 0.
         this.setWatched(new boolean[cleaned.length]);
         this.setPlaybackFraction(0.0F);
         this.setVisibility(VISIBLE);
         this.invalidate();
      }
   }
}
