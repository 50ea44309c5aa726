package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.elvetix.bt.R;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main-looper handler of the update check, the update download and the sideload download,
 * the status banner each of them shows on every screen, and the sideload's progress dialog. Each flow sets its own running flag
 * before its worker starts and clears it when the worker's result comes back; a cancel only sets
 * {@link #cancelled}, and the worker drops its result when it sees it.
 */
public final class MainHandler extends Handler {
    public static final MainHandler INSTANCE = new MainHandler();
    public static final Handler handler = INSTANCE;

    /** Running flags of the update check, the update download and the sideload download. */
    public static volatile boolean checking;
    public static volatile boolean active;
    public static volatile boolean inProgress;
    public static volatile boolean finished;
    public static volatile boolean completed;
    public static final AtomicBoolean cancelled = new AtomicBoolean(false);

    /** One status banner per activity, in the order the activities were first resumed. */
    public static final LinkedHashMap banners = new LinkedHashMap();
    /** The text the banners show while a flow runs; null when nothing is shown. */
    public static volatile String currentText;
    /** The sideload download's progress dialog while it is open; its button cancels. */
    public static AlertDialog progressDialog;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Puts a banner at the top of the activity's window the first time, and shows the running
     * flow's current text on it.
     */
    public static void attachTo(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (!(decorView instanceof FrameLayout)) {
            return;
        }
        BannerView banner = (BannerView) banners.get(activity);
        if (banner == null) {
            banner = new BannerView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2, 49);
            params.topMargin = (int) (banner.density * 24);
            ((FrameLayout) decorView).addView(banner, params);
            banners.put(activity, banner);
        }
        String text = currentText;
        if (text != null && (checking || active || inProgress)) {
            banner.updateText(text);
        }
    }

    /** attachTo for the activity behind context; other contexts get no banner. */
    public static void attach(Context context) {
        Context ctx = context;
        while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        if (ctx instanceof Activity) {
            attachTo((Activity) ctx);
        }
    }

    /**
     * Opens the sideload download's progress dialog on the screen it was started from. Its
     * cancel button sets {@link #cancelled}, which the download checks.
     */
    public static void showDialog(Context context) {
        dismissDialog();
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.settings_about_sideload_title)
                .setMessage(" ")
                .setCancelable(false)
                .setNegativeButton(R.string.common_cancel, (d, which) -> cancelled.set(true))
                .create();
        dialog.show();
        progressDialog = dialog;
    }

    /**
     * Shows text as a new message on every banner; the previous one slides away. While the
     * sideload dialog is open and its download runs, the dialog shows it instead; once the
     * download has ended the dialog closes.
     */
    public static void showStatus(String text) {
        currentText = text;
        handler.post(() -> {
            if (isDialogShowing()) {
                if (inProgress) {
                    progressDialog.setMessage(text);
                    return;
                }
                dismissDialog();
            }
            new TabRefreshTask(text, 1).run();
        });
    }

    /** Replaces the text of the message shown, as progress does. */
    public static void showMessage(String text) {
        currentText = text;
        handler.post(() -> {
            if (isDialogShowing()) {
                progressDialog.setMessage(text);
            } else {
                new TabRefreshTask(text, 0).run();
            }
        });
    }

    public static void setStatus(String text) {
        showMessage(text);
    }

    /** Clears every banner and the dialog and forgets the text, for a new flow or after a cancel. */
    public static void reset() {
        currentText = null;
        handler.post(() -> {
            dismissDialog();
            clearBanners();
        });
    }

    /** reset, then shows the banner on the screen the new flow starts from. */
    public static void reset(Context context) {
        reset();
        attach(context);
    }

    public static void cancel() {
        cancelled.set(true);
        reset();
    }

    public static void dismissProgress() {
        reset();
    }

    private static boolean isDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    private static void dismissDialog() {
        AlertDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // The window may already be gone with its activity.
            }
        }
    }

    private static void clearBanners() {
        for (Object banner : banners.values()) {
            ((BannerView) banner).cancelAll();
        }
    }
}
