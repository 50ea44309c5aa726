package app.core;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small value mappers told apart by kind. Kinds 5 and 6 turn a video aid into the "aid:2"
 * resource form the favourite move/copy requests take (2 is the video resource type). Kind 27 is
 * the sidebar reorder's view mapping: an item shakes through its label, the item's first child.
 */
public final class ValueMapper implements ValueTransform {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (kind) {
            case 5:
            case 6:
                return value + ":2";
            case 27:
                if (value instanceof ViewGroup && ((ViewGroup) value).getChildCount() > 0) {
                    return ((ViewGroup) value).getChildAt(0);
                }
                return (View) value;
            default:
                throw new ActionException(1, false);
        }
    }
}
