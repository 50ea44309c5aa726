/*
 * Layout parameters that add seven public int fields on top of BaseLayoutParams: four extra sides,
 * start, end and gravity. Each constructor only passes its argument to the matching super
 * constructor, so the extra fields start at 0 and callers set them directly.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtraLayoutParams extends BaseLayoutParams {
    public int extraLeft;
    public int extraTop;
    public int extraRight;
    public int extraBottom;
    public int extraStart;
    public int extraEnd;
    public int extraGravity;

    public ExtraLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT.
     */
    public ExtraLayoutParams() {
        super(-2, -2);
    }

    public ExtraLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    public ExtraLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public ExtraLayoutParams(BaseLayoutParams source) {
        super(source);
    }

    public ExtraLayoutParams(ExtraLayoutParams source) {
        super(source);
    }
}
