/*
 * Drives the show and hide steps of an AnchoredPopup's animations, with kind choosing which views
 * change at the start or end. Kind 0 shrinks the scrubber and then hides the top, middle and
 * minimal controls, while kind 1 shows them again. Kinds 2 and 3 set state 4 on start and state 0
 * on end. Kind 4 slides the side view in and hides the footer at the end, kind 5 hides the side
 * view, and any other kind shows the footer on start.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import androidx.media3.ui.DefaultTimeBar;

/**
 * Shows and hides the views of an {@link AnchoredPopup} around its animations; {@code kind} selects which.
 */
public final class VisibilityAnimatorListener extends AnimatorListenerAdapter {

	public final int kind;
	public final AnchoredPopup views;


	public VisibilityAnimatorListener(AnchoredPopup views, int kind) {
		this.kind = kind;
		this.views = views;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		switch (kind) {
			case 0 -> {
				AnchoredPopup popup = this.views;
				View view = popup.topView;
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
				}

				view = popup.middleView;
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
				}

				view = popup.minimalControls;
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
				}
			}
			case 2 -> views.setState(0);
			case 3 -> views.setState(0);
			case 4 -> {
				View footer = this.views.footerView;
				if (footer != null) {
					footer.setVisibility(View.INVISIBLE);
				}
			}
			case 5 -> {
				View side = views.sideView;
				if (side != null) {
					side.setVisibility(View.INVISIBLE);
				}
			}
			// Kind 1 and unlisted kinds do nothing extra when the animation ends.
			default -> super.onAnimationEnd(animation);
		}

	}

	@Override
	public final void onAnimationStart(Animator animation) {
		switch (kind) {
			case 0 -> {
				View content = views.contentView;
				// Only a time bar in full mode has a scrubber to shrink.
				if (content instanceof DefaultTimeBar && !views.isMinimalMode) {
					// The scrubber shrinks away over 250 ms from where it is.
					((DefaultTimeBar) content).hideScrubber(250L);
				}
			}
			case 1 -> {
				View view = views.topView;
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				view = views.middleView;
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}

				view = views.minimalControls;
				if (view != null) {
					// The minimal controls only become visible in minimal mode.
					int visibility = View.INVISIBLE;
					if (views.isMinimalMode) {
						visibility = View.VISIBLE;
					}

					view.setVisibility(visibility);
				}

				view = views.contentView;
				if (view instanceof DefaultTimeBar && !views.isMinimalMode) {
					// The scrubber grows back over 250 ms.
					((DefaultTimeBar) view).showScrubber(250L);
				}
			}
			case 2 -> views.setState(4);
			case 3 -> views.setState(4);
			case 4 -> {
				View side = views.sideView;
				if (side != null) {
					side.setVisibility(View.VISIBLE);
					// The width is read before the view moves, and both the translation and the
					// scroll use it, so the panel starts one full width to the right.
					int width = views.sideView.getWidth();
					side = views.sideView;
					side.setTranslationX((float) width);
					side = views.sideView;
					width = side.getWidth();
					side.scrollTo(width, 0);
				}
			}
			// Kind 5 and any other kind show the footer when the animation starts.
			default -> {
				View footer = views.footerView;
				if (footer != null) {
					footer.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
