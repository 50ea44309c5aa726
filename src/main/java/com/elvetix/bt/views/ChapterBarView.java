/*
 * Draws a horizontal bar of chapters: each is a gradient rectangle covering its fromFrac to toFrac
 * share of the width, and a second gradient covers the played part up to the playback fraction.
 * setChapters and setPlaybackFraction supply the state, and both call refreshCurrentChapter. That
 * method picks the chapter that holds playback. When that chapter's title is too wide, it starts a
 * ValueAnimator, and onDraw reads scrollOffset to shift the title. onSizeChanged rebuilds the
 * gradients for the new height and forces a refresh, because selection needs a non-zero width.
 */
package com.elvetix.bt.views;

import app.core.AnimatorUpdateDispatcher;
import app.core.CollectionsKt;
import app.core.EmptyList;
import app.core.SubtitleSegment;
import app.core.UtilsKt;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ChapterBarView extends View {
   public static final int STABLE;
   public final float density;
   public final float gapWidth;
   public final Paint playedPaint;
   public final int playedStartColor;
   public final int playedEndColor;
   public final Paint segmentPaint;
   public final int segmentStartColor;
   public final int segmentEndColor;
   public final Paint textPaint;
   public final Paint darkTextPaint;
   public final float textPadding;
   /**
    * Chapters in drawing order; refreshCurrentChapter expects fromFrac to rise along the list,
    * since it takes the last entry whose start is at or before playback.
    */
   public List chapters;
   public float playbackFraction;
   /**
    * Index into chapters of the chapter holding playback, or -1 when there is none; onDraw gives
    * only this entry the full or scrolling title instead of an ellipsized label.
    */
   public int selectedIndex;
   public ValueAnimator scrollAnimator;
   /**
    * Leftward shift in pixels applied to an overflowing selected title in onDraw; it is reset to 0
    * whenever the selection is recomputed.
    */
   public float scrollOffset;

   static {
      STABLE = 0;
   }

   public ChapterBarView(Context context, AttributeSet attrs) {
      super(context, attrs);
      UtilsKt.checkParameterIsNotNull("context", context);
      this.segmentStartColor = -1288490189;
      this.segmentEndColor = 439563059;
      this.playedStartColor = -857677600;
      this.playedEndColor = 870375648;
      Paint paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      this.segmentPaint = paint;
      paint = new Paint(1);
      paint.setStyle(Paint.Style.FILL);
      this.playedPaint = paint;
      paint = new Paint(1);
      paint.setColor(-1);
      this.textPaint = paint;
      paint = new Paint(1);
      paint.setColor(-13421773);
      this.darkTextPaint = paint;
      this.chapters = EmptyList.INSTANCE;
      this.density = this.getResources().getDisplayMetrics().density;
      // One dp is cut from each segment's right end to separate neighbours, and textPadding keeps
      // 6 dp clear on each side of a title.
      this.gapWidth = 1.0F * this.density;
      this.textPadding = this.density * 6.0F;
      this.selectedIndex = -1;
      this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0F, this.getResources().getDisplayMetrics()));
      this.darkTextPaint.setTextSize(this.textPaint.getTextSize());
   }

   public final void refreshCurrentChapter(boolean force) {
      // Nothing is chosen until there are chapters and a width, because the title fit below is
      // measured in pixels; onSizeChanged repeats the call once a width exists.
      if (!this.chapters.isEmpty() && this.getWidth() != 0) {
         List list = this.chapters;
         ListIterator iterator = list.listIterator(list.size());

         boolean found;
         // Scans from the end for the last chapter whose fromFrac is at or below playback. For
         // starts 0, 0.3 and 0.7 and a fraction of 0.5, it skips 0.7 and stops on 0.3; toFrac is
         // not checked.
         while(true) {
            if (iterator.hasPrevious()) {
               SubtitleSegment segment = (SubtitleSegment)iterator.previous();
               if (!(this.playbackFraction >= segment.fromFrac)) {
                  continue;
               }

               found = true;
               break;
            }

            found = false;
            break;
         }

         int index;
         if (found) {
            // After previous() returns an element, nextIndex() is that element's index, so the
            // example above gives 1.
            index = iterator.nextIndex();
         } else {
            index = -1;
         }

         // With force false, the scroll is only rebuilt when playback crosses into another
         // chapter, so frequent position updates do not restart it.
         if (index != this.selectedIndex || force) {
            this.selectedIndex = index;
            ValueAnimator animator = this.scrollAnimator;
            if (animator != null) {
               animator.cancel();
            }

            this.scrollOffset = 0.0F;
            SubtitleSegment current = (SubtitleSegment)CollectionsKt.getOrNull(index, this.chapters);
            if (current != null) {
               float w = (float)this.getWidth();
               float x1 = current.fromFrac * w;
               // Same right edge as in onDraw, clamped so the segment width is never negative.
               float end = current.toFrac * w - this.gapWidth;
               float x2;
               if (end < x1) {
                  x2 = x1;
               } else {
                  x2 = end;
               }

               float maxTextWidth = x2 - x1 - this.textPadding * 2.0F;
               float overflow = this.textPaint.measureText(current.title) - maxTextWidth;
               // Titles wider than their segment scroll after a short pause
               if (maxTextWidth > 0.0F && overflow > 4.0F) {
                  animator = ValueAnimator.ofFloat(new float[]{0.0F, overflow});
                  animator.setStartDelay(1000L);
                  // Duration is 16 ms per dp of overflow, kept between 1.5 and 6 s. For example,
                  // 200 px at density 2 is 100 dp, or 1600 ms, while 40 px gives 320 ms and is
                  // raised to 1500.
                  animator.setDuration(UtilsKt.coerceInLong((long)(overflow / this.density * 16.0F), 1500L, 6000L));
                  animator.setInterpolator(new LinearInterpolator());
                  animator.addUpdateListener(new AnimatorUpdateDispatcher(1, this));
                  animator.start();
                  this.scrollAnimator = animator;
               }
            }
         }
      }

   }

   public final float getPlaybackFraction() {
      return this.playbackFraction;
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Stops a pending or running title scroll once the view leaves its window.
      ValueAnimator animator = this.scrollAnimator;
      if (animator != null) {
         animator.cancel();
      }

   }

   @Override
   public final void onDraw(Canvas canvas) {
      UtilsKt.checkParameterIsNotNull("canvas", canvas);
      if (!this.chapters.isEmpty()) {
         float w = (float)this.getWidth();
         float h = (float)this.getHeight();
         if (!(w <= 0.0F) && !(h <= 0.0F)) {
            float playedX = this.playbackFraction * w;
            Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
            // Centres the glyphs vertically; ascent is negative, so with height 40, ascent -30 and
            // descent 8 the baseline is 20 + 11 = 31.
            float textBase = h / 2.0F - (fontMetrics.ascent + fontMetrics.descent) / 2.0F;
            Iterator iterator = this.chapters.iterator();

            for(int index = 0; iterator.hasNext(); ++index) {
               SubtitleSegment segment = (SubtitleSegment)iterator.next();
               String title = segment.title;
               float x1 = segment.fromFrac * w;
               float x2 = segment.toFrac * w - this.gapWidth;
               if (x2 < x1) {
                  x2 = x1;
               }

               // Segments narrowed to nothing by the gap are skipped entirely.
               if (!(x2 <= x1)) {
                  canvas.drawRect(x1, 0.0F, x2, h, this.segmentPaint);
                  if (playedX > x1) {
                     canvas.save();
                     // Clips to the played part of this segment, so a partly played chapter shows
                     // the played gradient up to playedX and the plain one after it.
                     canvas.clipRect(x1, 0.0F, playedX > x2 ? x2 : playedX, h);
                     canvas.drawRect(x1, 0.0F, x2, h, this.playedPaint);
                     canvas.restore();
                  }

                  if (index == this.selectedIndex) {
                     float maxTextWidth = x2 - x1 - this.textPadding * 2.0F;
                     if (!(maxTextWidth <= 0.0F)) {
                        float textW = this.textPaint.measureText(title);
                        canvas.save();
                        canvas.clipRect(x1, 0.0F, x2, h);
                        // A fitting title is centred. A wider one starts at the left padding and
                        // moves left by scrollOffset, and the clip above hides whatever leaves the
                        // segment.
                        if (textW <= maxTextWidth) {
                           this.textPaint.setTextAlign(Paint.Align.CENTER);
                           canvas.drawText(title, (x1 + x2) / 2.0F, textBase, this.textPaint);
                        } else {
                           this.textPaint.setTextAlign(Paint.Align.LEFT);
                           canvas.drawText(title, x1 + this.textPadding - this.scrollOffset, textBase, this.textPaint);
                        }

                        canvas.restore();
                     }
                  } else {
                     float maxTextWidth = x2 - x1 - this.textPadding * 2.0F;
                     String label = "";
                     if (!(maxTextWidth <= 0.0F)) {
                        // The label is the full title if it fits, otherwise an ellipsized prefix;
                        // if even the ellipsis alone is too wide, the label stays empty and
                        // nothing is drawn.
                        if (this.textPaint.measureText(title) <= maxTextWidth) {
                           label = title;
                        } else if (!(this.textPaint.measureText("\u2026") > maxTextWidth)) {
                           // Shorten the title until it fits together with an ellipsis
                           int length = title.length();

                           // Measures once per removed character; if no prefix of one or more
                           // characters fits, the label becomes the ellipsis alone.
                           while(true) {
                              if (length <= 0) {
                                 label = "\u2026";
                                 break;
                              }

                              String prefix = title.substring(0, length);
                              UtilsKt.checkNotNullExpressionValue("substring(...)", prefix);
                              label = prefix.concat("\u2026");
                              if (this.textPaint.measureText(label) <= maxTextWidth) {
                                 break;
                              }

                              --length;
                           }
                        }
                     }

                     if (label.length() != 0) {
                        float xCenter = (x1 + x2) / 2.0F;
                        Paint paint;
                        // Labels whose centre is already behind playback use the dark paint, drawn
                        // over the played gradient.
                        if (xCenter <= playedX) {
                           paint = this.darkTextPaint;
                        } else {
                           paint = this.textPaint;
                        }

                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(label, xCenter, textBase, paint);
                     }
                  }
               }
            }

         }
      }
   }

   @Override
   public final void onSizeChanged(int w, int h, int ow, int oh) {
      if (h > 0) {
         float height = (float)h;
         Shader.TileMode mode = Shader.TileMode.CLAMP;
         // The gradients run from the bottom edge (start colour) to the top (end colour) in pixel
         // coordinates, so they must be rebuilt whenever the height changes.
         LinearGradient segmentGradient = new LinearGradient(0.0F, height, 0.0F, 0.0F, this.segmentStartColor, this.segmentEndColor, mode);
         this.segmentPaint.setShader(segmentGradient);
         LinearGradient playedGradient = new LinearGradient(0.0F, height, 0.0F, 0.0F, this.playedStartColor, this.playedEndColor, mode);
         this.playedPaint.setShader(playedGradient);
      }

      // Forced because a new width changes both whether the selected title fits and how far it
      // scrolls.
      this.refreshCurrentChapter(true);
   }

   public final void setChapters(List<SubtitleSegment> segs) {
      UtilsKt.checkParameterIsNotNull("segs", segs);
      this.chapters = segs;
      this.selectedIndex = -1;
      ValueAnimator animator = this.scrollAnimator;
      if (animator != null) {
         animator.cancel();
      }

      this.scrollOffset = 0.0F;
      // Forced so the scroll state is rebuilt even when the new list yields the same index as
      // before.
      this.refreshCurrentChapter(true);
      this.invalidate();
   }

   public final void setPlaybackFraction(float value) {
      // Clamped to 0..1; the refresh is not forced, so a new scroll only starts on a chapter
      // change.
      this.playbackFraction = UtilsKt.coerceInFloat(value, 0.0F, 1.0F);
      this.refreshCurrentChapter(false);
      this.invalidate();
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      // Returns false so touches reach the views behind this bar.
      return false;
   }
}
