/*
 * TextView that draws its content rotated by textRotation degrees about the view centre; an angle
 * of zero skips the canvas transform.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public final class RotatedTextView extends TextView {

    public float textRotation;

    public RotatedTextView(Context context) {
        super(context);
    }

    public final float getTextRotation() {
        return textRotation;
    }

    @Override // android.widget.TextView, android.view.View
    public final void onDraw(Canvas canvas) {
        UtilsKt.checkParameterIsNotNull("canvas", canvas);
        if (textRotation == 0.0f) {
            super.onDraw(canvas);
            return;
        }
        // save and restoreToCount keep the rotation from leaking into later drawing on the same
        // canvas.
        int save = canvas.save();
        canvas.rotate(textRotation, getWidth() / 2.0f, getHeight() / 2.0f);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Redraws only when the angle actually changes.
     */
    public final void setTextRotation(float rotation) {
        if (textRotation == rotation) {
            return;
        }
        textRotation = rotation;
        invalidate();
    }
}
