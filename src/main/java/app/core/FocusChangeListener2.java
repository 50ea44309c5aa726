/*
 * Keeps two shared MutableInt indices in step with one view's focus, and redraws the action items
 * through MediaUtils.updateActionItems on every focus change, gained or lost. On gaining focus,
 * firstIndex is written into first in both modes. Mode decides the argument order: first goes
 * ahead of second in mode 0, and second goes ahead of first otherwise. The non-zero path also has
 * a reset rule.
 */
package app.core;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

// Focus listener: on focus gain stores the focused index, then refreshes the action items; mode decides which index is updated first.
public final class FocusChangeListener2 implements View.OnFocusChangeListener {
   public final MutableInt first;
   public final int firstIndex;
   public final MutableInt second;
   public final ArrayList list;
   public final int count;
   public final float density;
   public final Activity activity;
   public final ArrayList views;
   public final int mode;

   public FocusChangeListener2(MutableInt first, int firstIndex, MutableInt second, ArrayList list, int count, float density, Activity activity, ArrayList views, int mode) {
      this.mode = mode;
      this.first = first;
      this.firstIndex = firstIndex;
      this.second = second;
      this.list = list;
      this.count = count;
      this.density = density;
      this.activity = activity;
      this.views = views;
   }

   @Override
   public void onFocusChange(View view, boolean hasFocus) {
      if (this.mode != 0) {
         MutableInt first = this.first;
         MutableInt second = this.second;
         ArrayList list = this.list;
         int count = this.count;
         float density = this.density;
         Activity activity = this.activity;
         ArrayList views = this.views;
         if (hasFocus) {
            first.value = this.firstIndex;
            int secondValue = second.value;
            // On the non-zero path, a second value of 4 or 5 forces first back to 0, so firstIndex
            // 3 with second at 5 leaves first at 0.
            if (secondValue == 4 || secondValue == 5) {
               first.value = 0;
            }

            MediaUtils.updateActionItems(second, first, list, count, density, activity, views);
         } else {
            // Losing focus changes neither index; only the redraw happens.
            MediaUtils.updateActionItems(second, first, list, count, density, activity, views);
         }
      } else {
         MutableInt first = this.first;
         MutableInt second = this.second;
         ArrayList list = this.list;
         int count = this.count;
         float density = this.density;
         Activity activity = this.activity;
         ArrayList views = this.views;
         if (hasFocus) {
            first.value = this.firstIndex;
            MediaUtils.updateActionItems(first, second, list, count, density, activity, views);
         } else {
            MediaUtils.updateActionItems(first, second, list, count, density, activity, views);
         }
      }

   }
}
