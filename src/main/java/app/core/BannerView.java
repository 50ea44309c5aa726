/*
 * Shows short text banners in a frame pinned to the top centre, each banner a rounded TextView
 * sized from the screen width. Two display styles share the fields. showText stacks messages: it
 * fades the new one in and slides the former current view down by the new view's height before
 * removing it. show and showPersistent instead reuse a single current view and replace its text.
 * Timed work goes through the main-thread handler, except the hide task, which is posted on the
 * pushed-down view itself, so reset and removeCurrent cancel it on that view.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

public final class BannerView extends FrameLayout {
    public final Handler handler;
    /**
     * Design pixels are scaled from a 960-wide layout, so a 1920 px wide screen gives 2.0.
     */
    public final float density;
    // Always true; selects the smaller text size and padding.
    public final boolean compact;
    /**
     * This and maxLines stay 0, meaning no limit, until setLimits gets a positive value.
     */
    public int maxWidth;
    public int maxLines;
    /**
     * The newest banner; previousView is the one pushed below it and waiting for removal.
     */
    public TextView currentView;
    public TextView previousView;
    /**
     * Posted on previousView rather than on the handler, so it must be removed from that view.
     */
    public ViewRemover hideTask;

    public BannerView(Context context) {
        super(context);
        this.compact = true;
        this.handler = new Handler(Looper.getMainLooper());
        int screenWidthPx = AppContextHolder.screenWidthPx;
        // Construction fails until the screen width has been recorded.
        if (screenWidthPx <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        this.density = screenWidthPx / 960.0f;
        setFocusable(false);
        setFocusableInTouchMode(false);
        setVisibility(View.GONE);
        setClipChildren(false);
        setClipToPadding(false);
    }

    public static final void applyColors(TextView view) {
        // With the white background preference the bubble turns white and the text black, and the
        // theme colour is ignored.
        if (AppPrefs.getBoolPref("banner_white_bg", false)) {
            Drawable background = view.getBackground();
            GradientDrawable gradientDrawable = background instanceof GradientDrawable ? (GradientDrawable) background : null;
            if (gradientDrawable != null) {
                gradientDrawable.setColor(-1);
            }
            view.setTextColor(-16777216);
            return;
        }
        // The theme colour, darkened first in the light theme, is scaled toward black by banner_bg_alpha
        // clamped to 0..1. For example, red 200 at 0.8 gives 160.
        int themeColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        double doublePref = UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.8d, "banner_bg_alpha"), 0.0d, 1.0d);
        int red = Color.red(themeColor);
        Double.isNaN(red);
        int i = (int) (((double) red) * doublePref);
        int green = Color.green(themeColor);
        Double.isNaN(green);
        int i2 = (int) (((double) green) * doublePref);
        int blue = Color.blue(themeColor);
        Double.isNaN(blue);
        int i3 = (int) (((double) blue) * doublePref);
        Drawable background2 = view.getBackground();
        GradientDrawable gradientDrawable2 = background2 instanceof GradientDrawable ? (GradientDrawable) background2 : null;
        // Only a GradientDrawable background is tinted; banners built by createTextView always
        // have one.
        if (gradientDrawable2 != null) {
            gradientDrawable2.setColor(Color.rgb(i, i2, i3));
        }
        view.setTextColor(-1);
    }

    public static void showDelayed(BannerView bannerView, String str, long duration, int mask) {
        // The delay defaults to 1200 ms, and mask bit 2 shortens it to 500. Bit 4 forces a 1500 ms
        // duration, so mask 6 gives a 500 ms delay and a 1500 ms duration.
        long delay = 1200;
        if ((mask & 2) != 0) {
            delay = 500;
        }
        if ((mask & 4) != 0) {
            duration = 1500;
        }
        bannerView.show(delay, duration, str);
    }

    private final float getGapPx() {
        // 6 design pixels (12 px at density 2) between the new banner and the one it pushes down.
        return ((float) 6) * this.density;
    }

    private final float getVisibleAlpha() {
        // Target alpha for a visible banner: banner_opacity clamped to 0..1, with a default of
        // 0.9.
        return (float) UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.9d, "banner_opacity"), 0.0d, 1.0d);
    }

    public static final void showTextBriefly(BannerView bannerView, String str) {
        bannerView.showText(str);
        TextView textView = bannerView.currentView;
        Handler bannerHandler = bannerView.handler;
        // Clearing the handler also cancels any delayed show, so only the removal of the new view,
        // 2700 ms later, stays queued.
        bannerHandler.removeCallbacksAndMessages(null);
        bannerHandler.postDelayed(new ViewRemover(bannerView, textView, 4), 2700);
    }

    public static void showNow(BannerView bannerView, String str, long duration, int mask) {
        // Runs at once with no delay; mask bit 2 forces a 2000 ms duration.
        if ((mask & 2) != 0) {
            duration = 2000;
        }
        bannerView.show(0, duration, str);
    }

    public final void reset() {
        View view = this.previousView;
        if (view != null) {
            // The hide task lives on the pushed-down view's queue, so clearing the handler alone
            // would not stop it.
            view.removeCallbacks(this.hideTask);
        }
        this.handler.removeCallbacksAndMessages(null);
        removeAllViews();
        this.currentView = null;
        this.previousView = null;
        this.hideTask = null;
        setAlpha(1.0f);
        setVisibility(View.GONE);
    }

    public final void removeCurrent() {
        // Only the pushed-down banner is dropped; the current view stays.
        View view = this.previousView;
        if (view != null) {
            view.removeCallbacks(this.hideTask);
            this.hideTask = null;
            this.previousView = null;
            view.animate().cancel();
            if (view.getParent() == this) {
                removeView(view);
            }
        }
    }

    public final void setLimits(Integer width, Integer lines) {
        // Non-positive arguments keep the existing limit, so 0 cannot clear a limit once it is
        // set.
        if (width.intValue() > 0) {
            this.maxWidth = width;
        }
        if (lines.intValue() > 0) {
            this.maxLines = lines;
        }
        for (TextView textView : (List<TextView>) ListUtils.listOf(new TextView[]{this.currentView, this.previousView})) {
            if (textView != null) {
                int maxWidth = this.maxWidth;
                if (maxWidth > 0) {
                    textView.setMaxWidth(maxWidth);
                }
                int maxLines = this.maxLines;
                if (maxLines > 0) {
                    // Single-line mode applies only for a limit of exactly 1. Each banner present
                    // gets the new limits, and empty slots are skipped.
                    textView.setSingleLine(maxLines == 1);
                    textView.setMaxLines(this.maxLines);
                }
            }
        }
    }

    public final void cancelAll() {
        this.handler.removeCallbacksAndMessages(null);
        // Also cancels the frame's own animation, which reset does not touch.
        animate().cancel();
        reset();
    }

    public final TextView createTextView(String str) {
        TextView textView = new TextView(getContext());
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        boolean compact = this.compact;
        // Compact sizes are 14 sp text scaled by the app font scale and padding of 14 by 6 design
        // pixels. At density 2 the padding is 28 by 12 px and the corner radius is 40 px.
        double d = compact ? 14.0f : 18.0f;
        double appFontScale = AppPrefs.appFontScale();
        Double.isNaN(d);
        ViewUtils.setTextSize((float) (appFontScale * d), textView);
        textView.setTextColor(-1);
        float f = this.density;
        int padH = (int) ((compact ? 14.0f : 20.0f) * f);
        int padV = (int) (f * (compact ? 6.0f : 10.0f));
        textView.setPadding(padH, padV, padH, padV);
        textView.setGravity(Gravity.CENTER);
        textView.setText(str);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(this.density * 20.0f);
        textView.setBackground(gradientDrawable);
        int maxWidth = this.maxWidth;
        if (maxWidth > 0) {
            textView.setMaxWidth(maxWidth);
        }
        int maxLines = this.maxLines;
        if (maxLines > 0) {
            textView.setSingleLine(maxLines == 1);
            textView.setMaxLines(this.maxLines);
        }
        applyColors(textView);
        // Wraps content in both directions; gravity 49 is TOP | CENTER_HORIZONTAL.
        textView.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 49));
        return textView;
    }

    public final void showText(String str) {
        // Empty text is ignored and leaves the banners as they are.
        if (str.length() != 0) {
            setVisibility(View.VISIBLE);
            setAlpha(1.0f);
            TextView textView = this.previousView;
            // The banner already pushed down fades out over 150 ms and is removed at the end,
            // making room for the next one.
            if (textView != null) {
                textView.removeCallbacks(this.hideTask);
                this.hideTask = null;
                if (this.previousView == textView) {
                    this.previousView = null;
                }
                textView.animate().cancel();
                textView.animate().alpha(0.0f).setDuration(150).withEndAction(new ViewRemover(textView, this, 3)).start();
            }
            TextView lastView = this.currentView;
            // The new banner fades in over 200 ms from transparent to the preference opacity.
            TextView createTextView = createTextView(str);
            addView(createTextView);
            createTextView.setTranslationY(0.0f);
            createTextView.setAlpha(0.0f);
            createTextView.animate().cancel();
            createTextView.animate().alpha(getVisibleAlpha()).setDuration(200).start();
            this.currentView = createTextView;
            // The former current banner moves down to make room, and its removal is scheduled 2000
            // ms later.
            if (lastView != null) {
                this.previousView = lastView;
                int width = this.maxWidth;
                if (width <= 0) {
                    // Without a width limit, the text is measured against 90% of the screen width.
                    width = (int) (((float) getResources().getDisplayMetrics().widthPixels) * 0.9f);
                }
                // An AT_MOST width (Integer.MIN_VALUE is that mode) and an unspecified height give
                // the banner's natural height. A 40 px tall banner at density 2 pushes the old one
                // down 40 + 12 = 52 px.
                createTextView.measure(View.MeasureSpec.makeMeasureSpec(width, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(0, 0));
                float measuredHeight = ((float) createTextView.getMeasuredHeight()) + getGapPx();
                lastView.animate().cancel();
                lastView.animate().translationY(measuredHeight).setDuration(240).start();
                lastView.postDelayed(this.hideTask = new ViewRemover(this, lastView, 0), 2000);
            }
        }
    }

    public final void show(long delay, long duration, String str) {
        if (str.length() == 0) {
            return;
        }
        // Pending delayed shows and removals are cancelled, and any pushed-down banner is dropped,
        // before the single current view is reused.
        this.handler.removeCallbacksAndMessages(null);
        removeCurrent();
        TextView textView = this.currentView;
        if (textView == null) {
            textView = createTextView("");
            addView(textView);
            textView.setTranslationY(0.0f);
            this.currentView = textView;
        }
        textView.animate().cancel();
        textView.setText(str);
        applyColors(textView);
        textView.setTranslationY(0.0f);
        textView.setAlpha(getVisibleAlpha());
        textView.setVisibility(View.VISIBLE);
        setAlpha(1.0f);
        // A delayed banner stays hidden (GONE) until the task runs; with no delay it shows now.
        setVisibility(delay > 0 ? 8 : 0);
        // Built with the display duration, and run either after the delay or at once on this
        // thread.
        BackgroundTask6 task = new BackgroundTask6(this, duration, 4);
        if (delay > 0) {
            this.handler.postDelayed(task, delay);
        } else {
            task.run();
        }
    }

    public final void updateText(String str) {
        // With no banner yet, this falls back to a stacked showText. Otherwise only the text
        // changes, and colours and timers stay as they are.
        TextView textView = this.currentView;
        if (textView == null) {
            showText(str);
            return;
        }
        setVisibility(View.VISIBLE);
        textView.setText(str);
    }

    public final void showPersistent(String str) {
        if (str.length() == 0) {
            return;
        }
        // Same setup as show, but no timed task is queued, so nothing here hides the banner later.
        this.handler.removeCallbacksAndMessages(null);
        removeCurrent();
        TextView textView = this.currentView;
        if (textView == null) {
            textView = createTextView("");
            addView(textView);
            textView.setTranslationY(0.0f);
            this.currentView = textView;
        }
        textView.animate().cancel();
        textView.setText(str);
        applyColors(textView);
        textView.setTranslationY(0.0f);
        textView.setAlpha(getVisibleAlpha());
        textView.setVisibility(View.VISIBLE);
        setAlpha(1.0f);
        setVisibility(View.VISIBLE);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending shows and removals on the handler once the view leaves the window; a hide
        // task posted on a banner is not covered.
        this.handler.removeCallbacksAndMessages(null);
    }
}
