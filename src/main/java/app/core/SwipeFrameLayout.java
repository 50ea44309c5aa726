/*
 * Frame layout that turns a mostly horizontal drag into a left or right swipe callback while
 * letting other touches reach its children. onInterceptTouchEvent records the down point and
 * claims the gesture once it is clearly horizontal. After that, onTouchEvent consumes the moves
 * and, on release, compares the total horizontal travel with swipeThreshold. When canSwipe is set,
 * it is asked on each move and can stop the interception.
 */
package app.core;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public final class SwipeFrameLayout extends FrameLayout {
	public float downX;
	public float downY;
	public final int touchSlop;
	public final int swipeThreshold;
	public boolean swiping;
	public PagerAction canSwipe;
	public PagerAction onSwipeLeft;
	public PagerAction onSwipeRight;

	public SwipeFrameLayout(Context context) {
		super(context);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		int px = 60;
		int density = AppContextHolder.screenWidthPx;
		// The threshold scales 60 units of a 960-unit-wide screen to pixels, so construction needs
		// AppContextHolder.screenWidthPx, which ActivityLifecycleHandler records before activities
		// are created. Example: a 1080 px screen gives 1080 / 960 = 1.125, so 60 * 1.125 = 67.5
		// truncates to 67 px.
		if (density <= 0) {
			throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
		}
		float scale = density / (float) 960;
		this.swipeThreshold = (int)(px * scale);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		UtilsKt.checkParameterIsNotNull("ev", ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			this.downX = ev.getX();
			this.downY = ev.getY();
			this.swiping = false;
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			PagerAction checker = this.canSwipe;
			if (checker == null || ((Boolean)checker.invoke()).booleanValue()) {
				// Example: dx 40 and dy 20 intercept, since 40 > 30, provided the touch slop is
				// under 40; dx 40 and dy 30 do not, since 40 < 45.
				float dx = ev.getX() - this.downX;
				float dy = ev.getY() - this.downY;
				// Intercept once the move is clearly horizontal
				if (!this.swiping && Math.abs(dx) > this.touchSlop && Math.abs(dx) > Math.abs(dy) * 1.5F) {
					this.swiping = true;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		UtilsKt.checkParameterIsNotNull("ev", ev);
		int action = ev.getActionMasked();
		// MOVE and CANCEL are consumed so the claimed gesture stays with this layout, and CANCEL
		// also clears swiping; any other action except UP goes to FrameLayout.
		if (action != MotionEvent.ACTION_UP) {
			if (action != MotionEvent.ACTION_MOVE) {
				if (action != MotionEvent.ACTION_CANCEL) {
					return super.onTouchEvent(ev);
				}
				this.swiping = false;
			}
			return true;
		}
		if (this.swiping) {
			float dx = ev.getX() - this.downX;
			// Travel between -swipeThreshold and +swipeThreshold fires neither callback, but the
			// release is still consumed and swiping is reset.
			if (dx <= -this.swipeThreshold) {
				PagerAction callback = this.onSwipeLeft;
				if (callback != null) {
					callback.invoke();
				}
			} else if (dx >= this.swipeThreshold) {
				PagerAction callback = this.onSwipeRight;
				if (callback != null) {
					callback.invoke();
				}
			}

			this.swiping = false;
			return true;
		}
		return false;
	}
}
