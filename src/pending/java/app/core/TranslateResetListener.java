/*
 * Listens to one item move animation run through a ViewPropertyAnimator. When the animation is
 * cancelled, the moved axes of the view return to zero translation. When it ends, the listener
 * detaches itself, reports the move finished, drops the holder from the animator's running moves
 * and lets the animator check whether all its animations are done.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class TranslateResetListener
  extends AnimatorListenerAdapter
{
  public final ItemAnimatorImpl itemAnimator;
  public final ItemViewHolder holder;
  public final int deltaX;
  public final View view;
  public final int deltaY;
  public final ViewPropertyAnimator propertyAnimator;

  public TranslateResetListener(ItemAnimatorImpl defaultItemAnimator, ItemViewHolder viewHolder, int deltaX, View view, int deltaY, ViewPropertyAnimator animation)
  {
    this.itemAnimator = defaultItemAnimator;
    this.holder = viewHolder;
    this.deltaX = deltaX;
    this.view = view;
    this.deltaY = deltaY;
    this.propertyAnimator = animation;
  }

  @Override
  public final void onAnimationCancel(Animator animator)
  {
    View subject = view;
    // Only an axis with a nonzero delta was translated, so only that axis is reset.
    if (deltaX != 0) {
      subject.setTranslationX(0.0F);
    }
    if (deltaY != 0) {
      subject.setTranslationY(0.0F);
    }
  }

  @Override
  public final void onAnimationEnd(Animator animation)
  {
    // A view keeps one ViewPropertyAnimator for all its animations, so the listener is cleared
    // first; otherwise it would fire again for a later animation on the same view.
    propertyAnimator.setListener(null);
    ItemAnimatorImpl defaultItemAnimator = itemAnimator;
    ItemViewHolder vh = holder;
    defaultItemAnimator.dispatchMoveFinished(vh);
    defaultItemAnimator.moveAnimations.remove(vh);
    defaultItemAnimator.dispatchFinishedWhenDone();
  }

  @Override
  public final void onAnimationStart(Animator animator)
  {
    itemAnimator.getClass();
  }
}
