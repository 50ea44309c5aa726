/*
 * Click callback bound to one position in a list of numbers. At each click it reads the number at
 * index from the holder's current list. It then passes that number, with the shared builder, two
 * text views and onSelected, to MediaHelper.onDigitPressed.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.List;

public final class SelectionClickHandler implements ValueTransform {
    public final ValueHolder holder;
    public final int index;
    public final StringBuilder builder;
    public final TextView primaryView;
    public final TextView secondaryView;
    public final ValueTransform onSelected;

    public SelectionClickHandler(ValueHolder holder, int index, StringBuilder builder, TextView primaryView, TextView secondaryView, ValueTransform onSelected) {
        this.holder = holder;
        this.index = index;
        this.builder = builder;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.onSelected = onSelected;
    }

    @Override
    public final Object invoke(Object obj) {
        // The list is read at click time, so a list later put into the holder is seen; index must
        // be within it, or get throws.
        UtilsKt.checkParameterIsNotNull("it", (View) obj);
        MediaHelper.onDigitPressed(this.builder, this.primaryView, this.secondaryView, this.onSelected, ((Number) ((List) this.holder.value).get(this.index)).intValue());
        return MediaHelper.UNIT;
    }
}
