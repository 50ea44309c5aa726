package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvetix.bt.NativePlayerActivity;

/**
 * The tick box of one folder row in the player's "add to favourites" picker (PlayerTask7): bind()
 * draws the box for the entry's current ticked state. The row's click (DispatchTask2 19) flips
 * the entry and binds again.
 */
public final class CheckBinder {
    public final ImageView check;
    public final ChatItem entry;
    public final FrameLayout box;
    public final float scale;
    public final NativePlayerActivity activity;

    public CheckBinder(ImageView check, ChatItem entry, FrameLayout box, float scale, NativePlayerActivity activity) {
        this.check = check;
        this.entry = entry;
        this.box = box;
        this.scale = scale;
        this.activity = activity;
    }

    /**
     * A ticked entry shows the check mark on a box filled with the theme colour; an unticked one
     * shows an empty white-edged box. INVISIBLE keeps the mark's space, so the row does not shift.
     */
    public final void bind() {
        boolean checked = this.entry.checked;
        this.check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4.0f * this.scale);
        if (checked) {
            background.setColor(AppPrefs.themeColor());
        } else {
            background.setColor(0);
            background.setStroke(Math.max(1, (int) (2.0f * this.scale)), -1);
        }
        this.box.setBackground(background);
    }
}
