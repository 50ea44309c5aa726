/*
 * Draws a pill-shaped on/off switch whose knob slides with a progress value from 0 to 1, with
 * colors from the app's theme settings. animateTo moves progress either at once or over 160 ms,
 * and onDraw paints the track, an optional focus ring or focus fill, then the knob. The
 * constructor needs the screen width to be known already, since sizes scale from a 960-pixel-wide
 * baseline.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class ToggleView extends View {
    public final boolean showFocusRing;
    public ValueAnimator animator;
    public final Paint paint;
    public float progress;
    public final RectF rect;
    public final float scale;

    public ToggleView(Context context, boolean checked, boolean showFocusRing) {
        super(context);
        this.showFocusRing = showFocusRing;
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth <= 0) {
            // Fails fast, because a zero width would make scale 0 and the ring stroke invisible.
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        this.scale = screenWidth / 960.0f;
        this.progress = checked ? 1.0f : 0.0f;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded edges.
        this.paint = new Paint(1);
        this.rect = new RectF();
    }

    public static final int getFocusColor() {
        int themeColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        // In the light theme alpha is 0.88*255 = 224 after truncation and the theme color is
        // darkened; otherwise the alpha comes from the video-card preference.
        return Color.argb((int) ((AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha()) * 255), Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor));
    }

    public final void animateTo(boolean checked, boolean animate) {
        float target = checked ? 1.0f : 0.0f;
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            // Cancelling first stops an older animation from fighting the new target.
            valueAnimator.cancel();
        }
        if (!animate) {
            this.progress = target;
            invalidate();
            return;
        }
        // Starts from the current progress, so reversing mid-animation continues smoothly instead
        // of jumping to an end.
        ValueAnimator newAnimator = ValueAnimator.ofFloat(this.progress, target);
        newAnimator.setDuration(160L);
        newAnimator.addUpdateListener(new AnimatorUpdateDispatcher(0, this));
        newAnimator.start();
        this.animator = newAnimator;
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        ValueAnimator valueAnimator = this.animator;
        if (valueAnimator != null) {
            // Stops the animator from updating a view that is no longer attached.
            valueAnimator.cancel();
        }
        this.animator = null;
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        UtilsKt.checkParameterIsNotNull("canvas", canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        // Half the height as corner radius makes the track a full pill.
        float cornerRadius = height / 2.0f;
        // Colors flip at the halfway point, so they change mid-animation.
        boolean on = this.progress >= 0.5f;
        RectF rectF = this.rect;
        rectF.set(0.0f, 0.0f, width, height);
        boolean highlight = this.showFocusRing;
        int trackColor = (highlight && on) ? getFocusColor() : AppPrefs.isLightTheme() ? 335544320 : 872415231;
        Paint paint = this.paint;
        paint.setColor(trackColor);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        if (isFocused() && highlight) {
            float strokeWidth = this.scale * 2.0f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(on ? -167772161 : AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor());
            float halfStroke = strokeWidth / 2.0f;
            // Insetting by half the stroke keeps the whole ring inside the view bounds; the rect
            // is reset to full size afterwards for the knob math.
            rectF.set(halfStroke, halfStroke, width - halfStroke, height - halfStroke);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setStyle(Paint.Style.FILL);
            rectF.set(0.0f, 0.0f, width, height);
        } else if (isFocused()) {
            paint.setColor(getFocusColor());
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
        // knob: inset from the track edge, slides between both ends with progress
        float inset = 0.18f * height;
        float knobRadius = (height - inset * 2.0f) / 2.0f;
        float startX = inset + knobRadius;
        // Example: height 40, width 80 gives inset 7.2, radius 12.8, start 20 and end 60, so
        // progress 0.5 puts the knob at x = 40.
        float knobX = (width - inset - knobRadius - startX) * this.progress + startX;
        int knobColor = -167772161;
        // The light-theme knob color applies except when a highlighted switch is on or an
        // unhighlighted switch has focus.
        if ((!highlight || !on) && (highlight || !isFocused())) {
            if (AppPrefs.isLightTheme()) {
                knobColor = -570425344;
            }
        }
        paint.setColor(knobColor);
        canvas.drawCircle(knobX, cornerRadius, knobRadius, paint);
    }
}
