/*
 * Implements pull-to-refresh over whichever OverlayLoader the targets action returns.
 * onInterceptTouchEvent follows each gesture from ACTION_DOWN and claims it only for a mostly
 * downward drag that starts inside a target already scrolled to its top. onTouchEvent then drags
 * that target's content with resistance, drives its spinner, and on release either refreshes or
 * hides. The fields pulling, cancelled and pullTarget hold the gesture's state; every down event
 * resets them, and setPullEnabled(false) aborts a drag in progress.
 */
package app.core;

import android.animation.Animator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.elvetix.bt.NativeMainActivity;

/**
 * 下拉刷新容器：
 * - 在 onInterceptTouchEvent 中只在按下点落在目标内容内且其已滚到顶部时才接管下拉；
 *   否则把整段手势交给 super（让列表正常滚动）。
 * - 接管后在 onTouchEvent 中跟手移动内容并更新指示器，松手超过阈值时触发刷新。
 */
public final class PullRefreshLayout extends FrameLayout {
    /**
     * This is the scaled system touch slop in pixels. Movement inside it on both axes leaves the
     * gesture undecided.
     */
    public final int touchSlop;

    public final MainActivityAction targets;

    public final MainActivityAction refresher;
    /**
     * downX and downY are view-local and measure drag distance. rawDownX and rawDownY are screen
     * coordinates, compared against the content's getLocationOnScreen rectangle.
     */
    public float downX;
    public float downY;

    public boolean pulling;

    public float rawDownX;
    public float rawDownY;
    /**
     * Once a gesture is ruled out, its remaining moves are not examined. Only the next down event
     * clears this.
     */
    public boolean cancelled;
    public boolean pullEnabled = true;
    public OverlayLoader pullTarget;

    /**
     * @param targets   提供当前下拉手势的目标
     * @param refresher 松手触发刷新时调用
     */
    public PullRefreshLayout(NativeMainActivity context, MainActivityAction targets, MainActivityAction refresher) {
        super(context);
        this.targets = targets;
        this.refresher = refresher;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final boolean getPullEnabled() {
        return this.pullEnabled;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        UtilsKt.checkParameterIsNotNull("ev", ev);
        if (!this.pullEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // Action codes follow MotionEvent: 0 is ACTION_DOWN and 2 is ACTION_MOVE. Any other action
        // falls through to super.
        if (action == 0) {
            this.downX = ev.getX();
            this.downY = ev.getY();
            this.rawDownX = ev.getRawX();
            this.rawDownY = ev.getRawY();
            this.pulling = false;
            this.cancelled = false;
            this.pullTarget = null;
        } else if (action == 2) {
            // 已接管后立即走自己的 onTouchEvent，由它负责跟手与释放
            if (this.pulling) {
                return true;
            }
            if (this.cancelled) {
                return false;
            }
            float dy = ev.getY() - this.downY;
            float dx = ev.getX() - this.downX;
            // 向下显著多于横向且超过 touchSlop：候选下拉，进一步挂载判定与手势逻辑
            if (dy > touchSlop && dy > Math.abs(dx)) {
                OverlayLoader target = (OverlayLoader) this.targets.invoke();
                if (target == null) {
                    this.cancelled = true;
                    return false;
                }
                View content = target.contentView;
                int[] location = new int[2];
                content.getLocationOnScreen(location);
                // 按下点须落在目标内容区域内, 且内容已滚到顶部
                if (rawDownX >= location[0] && rawDownX < content.getWidth() + location[0]
                        && rawDownY >= location[1] && rawDownY < content.getHeight() + location[1]
                        && !content.canScrollVertically(-1)) {
                    if (!target.hasContent()) {
                        this.cancelled = true;
                        return false;
                    }
                    this.pullTarget = target;
                    this.pulling = true;
                    // Returning true takes the gesture from the children, so later events reach
                    // onTouchEvent with pullTarget set.
                    return true;
                }
                this.cancelled = true;
                return false;
            } else if (dy < -touchSlop || Math.abs(dx) > touchSlop) {
                this.cancelled = true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mh = MeasureSpec.getMode(heightMeasureSpec);
        // Only an UNSPECIFIED height takes this path, and the layout then reports the full given
        // width with zero height. AT_MOST and EXACTLY use FrameLayout's own measuring.
        if (mh == MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int childW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // 高度未限定时: 子 View 宽度撑满, 高度按 0 测量
            int childH = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(childW, childH);
                }
            }
            setMeasuredDimension(width, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        UtilsKt.checkParameterIsNotNull("ev", ev);
        OverlayLoader pullTarget = this.pullTarget;
        // Without a claimed target, events are handled as a plain FrameLayout; with one, every
        // event is consumed.
        if (pullTarget == null) {
            return super.onTouchEvent(ev);
        }
        OverlayLoader loader = pullTarget;
        View view = loader.contentView;
        float offset = loader.pullDistance;
        int action = ev.getActionMasked();
        switch (action) {
            // Action 1 is ACTION_UP. A refresh needs the content at 70% of pullDistance or more.
            // With a pullDistance of 200 the translation must reach 140, which at the 0.45
            // resistance takes about 311 px of finger travel.
            case 1:
                if (loader.pending) {
                    loader.pending = false;
                    float f = view.getTranslationY();
                    if (offset > 0.0f && f >= offset * 0.7f) {
                        loader.visible = true;
                        loader.startTime = SystemClock.uptimeMillis();
                        loader.startSpinner();
                        // The content settles at exactly pullDistance over 180 ms while refresher
                        // runs. A pullDistance of zero or less never refreshes.
                        view.animate().translationY(offset).setDuration(180L).setInterpolator(loader.interpolator).start();
                        refresher.invoke();
                    } else {
                        loader.hideQuick();
                    }
                }
                this.pullTarget = null;
                this.pulling = false;
                break;
            case 2:
                float dy = ev.getY() - this.downY;
                Indicator indicator = loader.indicatorView;
                if (loader.visible) {
                    return true;
                }
                // pending marks a drag that has begun moving the content. The first such move
                // cancels any running animations on the content and indicator, so they do not
                // fight the finger.
                if (!loader.pending) {
                    if (!loader.hasContent()) {
                        return true;
                    }
                    loader.pending = true;
                    indicator.animate().cancel();
                    view.animate().cancel();
                    loader.applyStyle();
                }
                // Upward drags clamp to 0; downward ones are scaled by 0.45 and capped at
                // pullDistance. With 200, a dy of 300 gives 135 and progress 0.675, and a dy of
                // 500 caps at 200 with progress 1.
                float resisted = (dy < 0 ? 0.0f : dy) * 0.45f;
                float limit = offset < 0.0f ? 0.0f : offset;
                float clamped = resisted > limit ? limit : resisted;
                view.setTranslationY(clamped);
                float progress = UtilsKt.coerceInFloat(clamped / offset, 0.0f, 1.0f);
                SpinnerDrawable sd = (SpinnerDrawable) indicator.drawable;
                Animator anim = sd.animator;
                SpinnerState state = sd.state;
                // Stopping a running spinner animation lets the arc follow the finger. At progress
                // 0.675, endTrim is 0.54, arrowScale is 0.27, and the indicator's alpha is 0.675.
                if (anim.isRunning()) {
                    sd.stop();
                }
                if (!state.showArrow) {
                    state.showArrow = true;
                }
                sd.invalidateSelf();
                state.startTrim = 0.0f;
                state.endTrim = progress * 0.8f;
                sd.invalidateSelf();
                state.arrowScale = progress * 0.4f;
                sd.invalidateSelf();
                if (progress != state.alpha) {
                    state.alpha = progress;
                }
                sd.invalidateSelf();
                indicator.setAlpha(progress);
                indicator.invalidate();
                break;
            // Action 3 is ACTION_CANCEL. A drag that has started is hidden without a refresh, and
            // the claim is dropped.
            case 3:
                if (loader.pending) {
                    loader.pending = false;
                    loader.hideQuick();
                }
                this.pullTarget = null;
                this.pulling = false;
                break;
        }
        return true;
    }

    /**
     * Disabling hides a pending drag and marks the current gesture cancelled. Re-enabling takes
     * effect from the next down event, which resets cancelled.
     */
    public final void setPullEnabled(boolean enabled) {
        this.pullEnabled = enabled;
        if (!enabled) {
            OverlayLoader target = this.pullTarget;
            if (target != null && target.pending) {
                target.pending = false;
                target.hideQuick();
            }
            this.pulling = false;
            this.cancelled = true;
            this.pullTarget = null;
        }
    }
}
