/*
 * Horizontal bar for batch selection, laid out as a cancel button, a count label and a delete
 * button. The first two callbacks handle cancel and delete clicks, the third is kept as onRight,
 * and the fourth as onLeft. D-pad key listeners link the two buttons to each other. updateCount
 * sets the label text and enables the delete button only when the count is above zero.
 */
package app.core;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

public final class SelectionBar extends LinearLayout {
    public final TextView cancelButton;
    public final TextView countLabel;
    public final TextView deleteButton;
    public final float density;
    public final ItemSource onLeft;
    public final ItemSource onRight;

    public SelectionBar(NativeMainActivity nativeMainActivity, ItemSource itemSource, ItemSource itemSource2, ItemSource itemSource3, ItemSource itemSource4) {
        super(nativeMainActivity);
        // Only onLeft is checked for null; the other callbacks are passed through unchecked.
        UtilsKt.checkNotNullParameter("onLeft", itemSource4);
        this.onRight = itemSource3;
        this.onLeft = itemSource4;
        this.density = getResources().getDisplayMetrics().density;
        String string = nativeMainActivity.getString(R.string.common_cancel);
        UtilsKt.checkNotNullExpressionValue("getString(...)", string);
        this.cancelButton = createButton(string, itemSource);
        TextView textView = new TextView(nativeMainActivity);
        textView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0f), textView);
        textView.setGravity(Gravity.CENTER);
        this.countLabel = textView;
        String string2 = nativeMainActivity.getString(R.string.history_batch_delete);
        UtilsKt.checkNotNullExpressionValue("getString(...)", string2);
        TextView textViewCreateButton = createButton(string2, itemSource2);
        this.deleteButton = textViewCreateButton;
        setOrientation(0);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());
        float f = this.density;
        // Horizontal padding is 12dp on the left and 8dp on the right, e.g. 24 and 16 px at
        // density 2.
        setPadding((int) (12 * f), 0, (int) (8 * f), 0);
        addView(this.cancelButton);
        // The label wraps its text width and fills the bar's height, so the three views sit side
        // by side.
        addView(textView, new LinearLayout.LayoutParams(-2, -1));
        addView(textViewCreateButton);
        // Each button's listener gets the other button as its neighbor, delete to the right of
        // cancel and cancel to the left of delete; the bar itself is passed as the second
        // argument.
        this.cancelButton.setOnKeyListener(new DpadKeyListener(null, this, this.deleteButton, 3));
        this.deleteButton.setOnKeyListener(new DpadKeyListener(this.cancelButton, this, null, 3));
        // Starts at zero, so delete is disabled and dimmed until something is selected.
        updateCount(0);
    }

    public final void focusCancel() {
        this.cancelButton.requestFocus();
    }

    public final TextView createButton(final String str, final ItemSource itemSource) {
        TextView textView = new TextView(getContext());
        textView.setText(str);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0f), textView);
        // 10dp of horizontal padding on each side of the button text.
        int i = (int) (10 * this.density);
        textView.setPadding(i, 0, i, 0);
        ViewUtils.applyTypeface(textView);
        textView.setClickable(true);
        // Clicks reach the given callback through the touch listener and ActionDispatcher2 rather
        // than a plain OnClickListener.
        MediaUtils.setupTouchListener(textView, null, null, new ActionDispatcher2(textView, itemSource, 7));
        textView.setOnFocusChangeListener(new FocusChangeHandler2(textView, this, 4));
        return textView;
    }

    public final void updateCount(int i) {
        this.countLabel.setText(getContext().getString(R.string.history_batch_selected, Integer.valueOf(i)));
        boolean z = i > 0;
        this.deleteButton.setEnabled(z);
        // A disabled delete button is drawn at 35% opacity.
        this.deleteButton.setAlpha(i > 0 ? 1.0f : 0.35f);
    }
}
