/*
 * Manages one hint banner view inside the given container. show builds the view on first use,
 * updates its text and makes it visible. hide removes it either at once or by sliding it out to
 * the left. visible and generation together track the current state. generation is bumped by every
 * hide and by each show that turns the banner on, and an animated show hands the new value to the
 * task it posts. The handler is bound to the main looper, so the hide work it posts runs on the UI
 * thread.
 */
package app.core;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

/** 提示悬浮层（左上角，默认隐藏）。 */
public final class HintBannerOverlay {

    public final Activity activity;
    public final FrameLayout container;
    public final Handler handler;
    /**
     * Screen density, used to turn dp into pixels. With density 2.0 the banner gets 32 px
     * horizontal padding, 20 px vertical padding and 48 px margins.
     */
    public final float density;

    public LinearLayout hintLayout;
    public TextView hintText;

    public boolean visible;
    public int generation;
    public TimerMode position = TimerMode.NONE;

    public UiTask3 pendingHide;

    public HintBannerOverlay(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        this.handler = new Handler(Looper.getMainLooper());
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    public final void show(String text, TimerMode position, boolean key) {
        // The view is built lazily and starts out GONE, so nothing is added to the container until
        // the first show.
        if (hintLayout == null) {
            float density = this.density;
            int padH = (int) (16 * density);
            int padV = (int) (10 * density);
            Activity a = this.activity;
            LinearLayout layout = UiHelper.newVerticalLayout(a, 1);
            layout.setPadding(padH, padV, padH, padV);
            layout.setElevation(8 * density);
            layout.setVisibility(View.GONE);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(-436207616);
            bg.setCornerRadius(12.0f * density);
            bg.setStroke((int) (1 * density), 452984831);
            layout.setBackground(bg);

            TextView titleView = new TextView(a);
            titleView.setText(a.getString(R.string.settings_security_kids_mode));
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            titleView.setTextColor(AppPrefs.themeColor());
            titleView.setTextSize(2, (float) (((double) 16) * AppPrefs.appFontScale()));
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(titleView);

            TextView subtitleView = new TextView(a);
            subtitleView.setTextColor(-167772161);
            subtitleView.setTextSize(2, (float) (((double) 18) * AppPrefs.appFontScale()));
            subtitleView.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(subtitleView);
            this.hintText = subtitleView;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
            int margin = (int) (24 * density);
            layoutParams.setMargins(margin, margin, margin, margin);
            this.container.addView(layout, layoutParams);
            this.hintLayout = layout;
        }
        // Text and position are updated on every call, even when the banner is already showing; in
        // that case only the visibility change is skipped.
        TextView tv = this.hintText;
        if (tv != null) tv.setText(text);
        this.position = position;
        if (this.visible) return;
        this.visible = true;
        int gen = ++this.generation;
        LinearLayout layout = this.hintLayout;
        // Cancels any running slide-out so that its end action does not run over the banner that
        // is being shown.
        layout.animate().cancel();
        if (!key) {
            layout.setTranslationX(0.0f);
            layout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the view in layout, so it is measured before the
            // posted task runs with this generation.
            layout.setVisibility(View.INVISIBLE);
            layout.post(new TaskRunner2(this, gen, layout, 4));
        }
    }

    public final void hide(boolean key) {
        this.position = TimerMode.NONE;
        LinearLayout hintLayout = this.hintLayout;
        if (hintLayout == null) return;
        this.generation++;
        hintLayout.animate().cancel();
        // Hides at once when the banner is not showing, when no animation is wanted, or when the
        // view has no width yet, because the slide distance depends on that width.
        if (!this.visible || !key || hintLayout.getWidth() == 0) {
            this.visible = false;
            hintLayout.setVisibility(View.GONE);
            hintLayout.setTranslationX(0.0f);
            return;
        }
        this.visible = false;
        // Slides left by the view width plus the 24 dp margin. At width 300 px and density 2.0 it
        // ends at -348 px, fully past the container edge. visible is cleared first, so a show that
        // arrives during the slide starts over.
        hintLayout.animate()
            .translationX(-(24 * this.density + hintLayout.getWidth()))
            .setDuration(300L)
            .withEndAction(new ViewActionTask2(hintLayout, 0))
            .start();
    }

    /**
     * A single shared instance, so the removeCallbacks call in scheduleHide matches and drops an
     * already queued copy, keeping at most one hide queued.
     */
    public final ScheduledTask hideRunnable = new ScheduledTask(7, this);

    public final void scheduleHide() {
        this.handler.removeCallbacks(this.hideRunnable);
        this.handler.post(this.hideRunnable);
    }

    public final void cancelPendingHide() {
        UiTask3 task = this.pendingHide;
        if (task != null) handler.removeCallbacks(task);
        this.pendingHide = null;
    }

    public static long lastShownAtMs = Long.MIN_VALUE;
    public static long lastHiddenAtMs = Long.MIN_VALUE;
}
