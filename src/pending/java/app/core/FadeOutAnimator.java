/*
 * Marks the PIN view busy, redraws the digit dots, then sends each dot view outward in a random
 * direction while dimming it. Each dot gets an AnimEndAction holding its index and the shared
 * state, so follow-up work runs for each dot as its own animation ends.
 */
package app.core;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

// Scatters the dot views in random directions while fading them.
public final class FadeOutAnimator implements ItemSource {
   public final StringBuilder text;
   public final float radius;
   public final ArrayList children;
   public final ValueHolder animState;
   public final Flag state;
   public final TextView header;
   public final TextView footer;
   public final ValueTransform callback;

   public FadeOutAnimator(Flag isBusy, float distance, ArrayList dots, TextView digitView, StringBuilder pinBuffer, ValueHolder sparse, TextView errorView, ValueTransform onComplete) {
      this.state = isBusy;
      this.radius = distance;
      this.children = dots;
      this.header = digitView;
      this.text = pinBuffer;
      this.animState = sparse;
      this.footer = errorView;
      this.callback = onComplete;
   }

   @Override
   public final Object invoke() {
      Flag isBusy = this.state;
      // Set before any animation starts, so the flag is already true during the 130 ms animations.
      isBusy.value = true;
      TextView digitView = this.header;
      StringBuilder pinBuffer = this.text;
      MediaHelper.renderPinDots(digitView, pinBuffer);
      Random random = new Random();
      // radius scales the spread: with radius 2, maxDistance is 92 and each dot travels between
      // 55.2 and 92, that is 0.6 to 1.0 of it.
      float maxDistance = this.radius * 46.0F;
      ArrayList children = this.children;
      int size = children.size();
      int cursor = 0;
      int index = 0;

      while(cursor < size) {
         Object item = children.get(cursor);
         cursor++;
         int next = index + 1;
         if (index < 0) {
            UtilsKt.throwIndexOverflow();
            throw null;
         }

         TextView dot = (TextView)item;
         // The angle is uniform over a full turn, and cos and sin split the travel into x and y
         // offsets whose combined length equals travel.
         double angle = random.nextDouble() * 2 * Math.PI;
         float travel = (random.nextFloat() * 0.4F + 0.6F) * maxDistance;
         dot.animate().translationX((float)(Math.cos(angle) * travel)).translationY((float)(Math.sin(angle) * travel)).alpha(0.25F).setDuration(130L).withEndAction(new AnimEndAction(index, dot, this.animState, isBusy, children, pinBuffer, digitView, this.footer, this.callback)).start();
         index = next;
      }

      return MediaHelper.UNIT;
   }
}
