package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/**
 * The "live" badge across the bottom of a followed user's avatar: a pink pill with the text in
 * white, sized to the view's height.
 */
public final class LiveBadgeView extends View {
    /** The badge text; call invalidate() after changing it. */
    public String text = "";
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public LiveBadgeView(Context context) {
        super(context);
        fill.setColor(0xFFFB7299);
        label.setColor(0xFFFFFFFF);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        bounds.set(0, 0, width, height);
        canvas.drawRoundRect(bounds, height / 2, height / 2, fill);
        label.setTextSize(height * 0.75f);
        Paint.FontMetrics metrics = label.getFontMetrics();
        float baseline = height / 2 - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(text, width / 2, baseline, label);
    }
}
