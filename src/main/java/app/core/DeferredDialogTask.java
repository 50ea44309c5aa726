/*
 * Runnable posted against the main activity that, depending on mode, either builds and shows the
 * startup agreement dialog or opens the app-lock passcode dialog. Both paths return early when the
 * activity is finishing. Both also build a FollowTask from the same activity and force flag and
 * hand it to the accept button or the passcode dialog. In the agreement path, every touch, key and
 * overlay callback shares one Flag and one ValueHolder. The holder receives the overlay handle
 * only after the overlay is shown, so callbacks created before that point can still reach it
 * later.
 */
package app.core;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.util.LinkedHashSet;
import java.util.Set;

public final class DeferredDialogTask implements Runnable {
    public final int mode;
    public final NativeMainActivity activity;
    public final boolean force;

    public DeferredDialogTask(NativeMainActivity activity, boolean force, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.force = force;
    }

    @Override
    public final void run() {
        int i = this.mode;
        NativeMainActivity nativeMainActivity = this.activity;
        boolean force = this.force;
        // mode 0 builds the agreement dialog, and every other value opens the passcode check.
        switch (i) {
            case 0:
                Set set = NativeMainActivity.preloadTabIndices;
                // The task runs some time after it was scheduled, so the activity may already be
                // finishing; in that case no UI is built.
                if (nativeMainActivity.isFinishing()) {
                    return;
                }
                FollowTask onAccepted = new FollowTask(nativeMainActivity, force, 1);
                MainActivityAction mainActivityAction = new MainActivityAction(nativeMainActivity, 19);
                int i2 = AppContextHolder.screenWidthPx;
                // Sizes are scaled from a 960-pixel-wide design. On a 1920 px screen f is 2.0,
                // which gives 48 px padding, a 24 px gap and a 920 px wide dialog.
                if (!(i2 > 0)) {
                    throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
                }
                float f = i2 / 960.0f;
                // flag and hostRef are passed to every callback below, so all button, key and
                // overlay handlers work on the same state and the same overlay handle.
                Flag flag = new Flag();
                ValueHolder hostRef = new ValueHolder();
                LinearLayout linearLayout = new LinearLayout(nativeMainActivity);
                linearLayout.setOrientation(1);
                linearLayout.setClickable(true);
                GradientDrawable fillBg = new GradientDrawable();
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Background and text colours switch with the light-theme preference. Text sizes
                // are sp values multiplied by the app font scale, not by the screen factor f.
                DrawableUtils.fillRounded(fillBg, AppPrefs.isLightTheme() ? -1 : -14737633, f, 12.0f);
                linearLayout.setBackground(fillBg);
                int padding = (int) (24 * f);
                linearLayout.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(nativeMainActivity);
                title.setText(nativeMainActivity.getString(R.string.startup_agreement_title));
                title.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                ViewUtils.setTextSizeSp((float) (((double) 20) * AppPrefs.appFontScale()), title);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                int gap = (int) (12 * f);
                title.setPadding(0, 0, 0, gap);
                linearLayout.addView(title);
                TextView text = new TextView(nativeMainActivity);
                text.setText(nativeMainActivity.getString(R.string.startup_agreement_message));
                text.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
                ViewUtils.setTextSizeSp((float) (((double) 18) * AppPrefs.appFontScale()), text);
                text.setLineSpacing(4 * f, 1.0f);
                text.setPadding(0, 0, 0, (int) (22 * f));
                linearLayout.addView(text);
                LinearLayout buttonRow = new LinearLayout(nativeMainActivity);
                buttonRow.setOrientation(0);
                buttonRow.setGravity(8388629);
                TextView exitButton = new TextView(nativeMainActivity);
                TextView acceptButton = new TextView(nativeMainActivity);
                ActionDispatcher.styleButton(f, exitButton);
                exitButton.setText(nativeMainActivity.getString(R.string.startup_agreement_exit));
                // Exit is wired to mainActivityAction and accept to onAccepted. Each button gets
                // both a touch callback and a key listener, and each key listener is also given
                // the other button.
                MediaUtils.setupTouchListener(exitButton, null, null, new UiCallback(flag, hostRef, mainActivityAction, 14));
                exitButton.setOnKeyListener(new MultiKeyListener(acceptButton, flag, hostRef, mainActivityAction, 6));
                ActionDispatcher.styleButton(f, acceptButton);
                acceptButton.setText(nativeMainActivity.getString(R.string.startup_agreement_accept));
                MediaUtils.setupTouchListener(acceptButton, null, null, new UiCallback(flag, hostRef, onAccepted, 15));
                acceptButton.setOnKeyListener(new MultiKeyListener(exitButton, flag, hostRef, onAccepted, 7));
                buttonRow.addView(exitButton);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                layoutParams.leftMargin = gap;
                buttonRow.addView(acceptButton, layoutParams);
                linearLayout.addView(buttonRow, new LinearLayout.LayoutParams(-1, -2));
                LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                // The ActionTask given to the overlay carries the same exit action, shared flag
                // and holder that the exit button uses.
                OverlayDismisser overlayDismisser = MediaHelper2.showOverlay(nativeMainActivity, linearLayout, new FrameLayout.LayoutParams((int) (460 * f), -2, 17), 0.0f, false, null, null, new ActionTask(flag, hostRef, mainActivityAction, 15), 136);
                // The holder is filled only now, after showOverlay returns. The callbacks created
                // above reach the overlay through this holder rather than through a direct
                // reference.
                hostRef.value = overlayDismisser;
                View view = overlayDismisser.target;
                if (view != null) {
                    // Posting defers this work to a later pass of the UI thread, after the overlay
                    // view has been set up, and hands it both buttons.
                    view.post(new TaskDispatcher(exitButton, acceptButton, 19));
                }
                Object host = hostRef.value;
                if (host == null) {
                    // hostRef.value was assigned and already dereferenced just above, so this
                    // branch is not expected to run.
                    UtilsKt.throwUninitialized("host");
                    throw null;
                }
                View view2 = ((OverlayDismisser) host).target;
                if (view2 != null) {
                    // The overlay root also gets a key listener, built on the accept continuation
                    // and the shared flag and holder.
                    view2.setOnKeyListener(new DpadKeyListener(flag, hostRef, onAccepted, 10));
                }
                Object host2 = hostRef.value;
                if (host2 == null) {
                    UtilsKt.throwUninitialized("host");
                    throw null;
                }
                OverlayDismisser overlayDismisser2 = (OverlayDismisser) host2;
                return;
            default:
                Set set2 = NativeMainActivity.preloadTabIndices;
                if (nativeMainActivity.isFinishing()) {
                    return;
                }
                FollowTask onVerified = new FollowTask(nativeMainActivity, force, 0);
                // The static passcodeShowing flag is raised before the dialog opens. While it
                // stays set, a second run of this task does nothing.
                if (!ActionDispatcher.passcodeShowing) {
                    ActionDispatcher.passcodeShowing = true;
                    String string = nativeMainActivity.getString(R.string.numpad_verify_title);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                    String appLockHash = AppPrefs.appLockHash();
                    // A missing hint preference falls back to an empty string before it reaches
                    // the dialog.
                    String string2 = AppPrefs.getStringPref("app_lock_hint", "");
                    MediaHelper.showPasscodeDialog(nativeMainActivity, string, appLockHash, string2 != null ? string2 : "", false, true, new CallableTask(0, nativeMainActivity), new ViewActionFunction(onVerified, 0));
                    return;
                }
                return;
        }
    }
}
