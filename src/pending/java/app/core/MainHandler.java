package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The main-looper handler of the update check, the update download and the sideload download,
 * and the status banner each of them shows on every screen. Each flow sets its own running flag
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

    /** Opens the sideload download's progress on the screen it was started from. */
    public static void showDialog(Context context) {
        attach(context);
    }

    /** Shows text as a new message on every banner; the previous one slides away. */
    public static void showStatus(String text) {
        currentText = text;
        handler.post(new TabRefreshTask(text, 1));
    }

    /** Replaces the text of the message the banners show, as progress does. */
    public static void showMessage(String text) {
        currentText = text;
        handler.post(new TabRefreshTask(text, 0));
    }

    public static void setStatus(String text) {
        showMessage(text);
    }

    /** Clears every banner and forgets the text, for a new flow or after a cancel. */
    public static void reset() {
        currentText = null;
        handler.post(MainHandler::clearBanners);
    }

    /** reset, then shows the banner on the screen the new flow starts from. */
    public static void reset(Context context) {
        reset();
        attach(context);
    }

    public static void cancel() {
        reset();
    }

    public static void dismissProgress() {
        reset();
    }

    private static void clearBanners() {
        for (Object banner : banners.values()) {
            ((BannerView) banner).cancelAll();
        }
    }
}
