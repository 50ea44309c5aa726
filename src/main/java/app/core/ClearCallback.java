package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.Window;

/**
 * The modal progress dialog of a history job (batch delete, clearing the local history, the first
 * sync of the local history): a message in a {@link BannerView}, which the job updates while it
 * runs. Back closes it only when it was made cancellable, and then runs onCancel (the first sync
 * stops). The job closes it with setActive(false) / setCleared(false) when it ends.
 */
public final class ClearCallback {
    public final Activity activity;
    public final Dialog dialog;
    /** The dialog's message line; jobs show their progress in it. */
    public final BannerView banner;
    public final boolean cancellable;
    public final ItemSource onCancel;
    public boolean active;

    public ClearCallback(Activity activity, String message) {
        this(activity, message, false, null);
    }

    public ClearCallback(Activity activity, String message, boolean cancellable, ItemSource onCancel) {
        UtilsKt.checkParameterIsNotNull("message", message);
        this.activity = activity;
        this.cancellable = cancellable;
        this.onCancel = onCancel;
        float density = AppContextHolder.screenWidthPx > 0 ? AppContextHolder.screenWidthPx / 960.0f : 1.0f;
        BannerView view = new BannerView(activity);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * density);
        background.setColor(AppPrefs.isLightTheme() ? -1 : -14737633);
        view.setBackground(background);
        int padding = (int) (18 * density);
        view.setPadding(padding, padding, padding, padding);
        this.banner = view;
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);
        d.setCancelable(false);
        d.setOnKeyListener((di, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                if (this.cancellable && this.onCancel != null) {
                    this.onCancel.invoke();
                }
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        this.dialog = d;
        view.showPersistent(message);
    }

    public final void show() {
        if (!activity.isFinishing()) {
            active = true;
            dialog.show();
        }
    }

    /** false closes the dialog (the job has ended). */
    public final void setActive(boolean value) {
        active = value;
        if (!value && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The clearing job's name for {@link #setActive}. */
    public final void setCleared(boolean value) {
        setActive(value);
    }
}
