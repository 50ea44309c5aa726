/*
 * Applies one settings change per call, choosing the branch by an id fixed at construction. Most
 * branches cast the incoming value, write it to AppPrefs, and then refresh the owning
 * SettingsPanel2 or its host NativeMainActivity. Ids 27 and 28 instead format a number into a
 * label and return that String, while every other branch returns MediaHelper.UNIT. A few branches
 * open overlays: a QR-code dialog backed by a local HTTP server for uploading a background image,
 * and a hint prompt after an app-lock PIN is stored as a SHA-256 hex digest. Any exception thrown
 * inside invoke, checked or not, is rethrown unchanged through sneakyThrow.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Dispatching on id lets one class act as the callback for many setting rows; both fields are
 * final, so an instance always runs the same branch.
 */
public final class SettingChangeHandler implements ValueTransform {
    /**
     * Ids 0 to 28 have their own cases; any other value, including a negative one, falls through
     * to the danmaku cloud-sync default.
     */
    public final int id;
    /**
     * Supplies the context, state and helper methods that every branch uses, and receives the
     * refresh calls after a preference is written.
     */
    public final SettingsPanel2 screen;

    public SettingChangeHandler(SettingsPanel2 screen, int id) {
        this.id = id;
        this.screen = screen;
    }

    /**
     * The value is cast to whatever the chosen branch expects, so a value of the wrong type throws
     * ClassCastException and a null Boolean or Integer throws on unboxing; the catch at the end
     * rethrows either one.
     */
    @Override // app.core.ValueTransform
    public final Object invoke(Object value) {
        try {
            int i = this.id;
            SettingsPanel2 panel = this.screen;
            switch (i) {
                case 0: {
                    TextView sub = (TextView) value;
                    // Wraps the row's TextView in a DanmakuTask bound to the panel and keeps it in
                    // panel.subEntries.
                    panel.subEntries.add(new DanmakuTask(sub, panel));
                    return MediaHelper.UNIT;
                }
                case 1: {
                    boolean enabled = (Boolean) value;
                    if (enabled) {
                        Context context = panel.getContext();
                        // Enabling software decoding requires FfmpegLoader to report an install;
                        // without one, the toast is shown, refresh callbacks run, and the method
                        // returns before the write, so the stored preference keeps its old value.
                        if (!FfmpegLoader.isInstalled(context)) {
                            Toast.makeText(panel.getContext(), panel.getContext().getString(R.string.settings_sw_video_need_download), Toast.LENGTH_LONG).show();
                            panel.runRefreshCallbacks();
                            return MediaHelper.UNIT;
                        }
                    }
                    // Reached when disabling, or when enabling with FFmpeg already installed.
                    AppPrefs.putBoolPref("force_software_video_decode_enabled", enabled);
                    return MediaHelper.UNIT;
                }
                case 2: {
                    AppPrefs.putBoolPref("clock_show_seconds", (Boolean) value);
                    Context context = panel.getContext();
                    // The follow-up call runs only when the panel's context is a
                    // NativeMainActivity; in any other context the preference is still saved but
                    // nothing else happens.
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        // Ids 2, 5, 6, 9, 12, 15 and 23 all follow this pattern: save the
                        // preference, then call releaseActivityRef on the host activity.
                        activity.releaseActivityRef();
                    }
                    return MediaHelper.UNIT;
                }
                case 3:
                    AppPrefs.putBoolPref("show_memory_info", (Boolean) value);
                    // Runs after the write, so anything refreshSettings reads from AppPrefs
                    // already sees the new value; id 4 follows the same order.
                    panel.refreshSettings();
                    return MediaHelper.UNIT;
                case 4:
                    AppPrefs.putBoolPref("show_net_speed", (Boolean) value);
                    panel.refreshSettings();
                    return MediaHelper.UNIT;
                case 5: {
                    AppPrefs.putBoolPref("clock_show_date", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.releaseActivityRef();
                    }
                    return MediaHelper.UNIT;
                }
                case 6: {
                    AppPrefs.putBoolPref("clock_show_weekday", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.releaseActivityRef();
                    }
                    return MediaHelper.UNIT;
                }
                case 7: {
                    AppPrefs.putBoolPref("fading_edge_enabled", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        // Ids 7, 8 and 21 all reapply the activity's recycler layout after saving.
                        activity.applyRecyclerLayout();
                    }
                    return MediaHelper.UNIT;
                }
                case 8: {
                    AppPrefs.putBoolPref("scrollbar_always_visible", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.applyRecyclerLayout();
                    }
                    // Unlike id 7, this also restyles the panel's own scrollbar, and it does so
                    // even when the host is not a NativeMainActivity.
                    panel.applyScrollbarStyle();
                    return MediaHelper.UNIT;
                }
                case 9: {
                    AppPrefs.putBoolPref("clock_show_lunar", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.releaseActivityRef();
                    }
                    return MediaHelper.UNIT;
                }
                case 10: {
                    AppPrefs.putBoolPref("card_title_marquee", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        // Adapters are refreshed only after the marquee flag is stored.
                        activity.refreshAdapters();
                    }
                    return MediaHelper.UNIT;
                }
                case 11:
                    // Delegates to a static helper of SettingsPanel2 with the panel and the new
                    // flag; no preference is written in this branch itself.
                    SettingsPanel2.setPluginDiscoveryEnabled(panel, (Boolean) value);
                    return MediaHelper.UNIT;
                case 12: {
                    AppPrefs.putBoolPref("show_battery_level", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.releaseActivityRef();
                    }
                    return MediaHelper.UNIT;
                }
                case 13: {
                    AppPrefs.putBoolPref("badge_hints_enabled", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        // The reset is skipped when the activity has no BadgeUpdater.
                        BadgeUpdater liveState = activity.liveState();
                        if (liveState != null) {
                            liveState.reset();
                        }
                    }
                    return MediaHelper.UNIT;
                }
                case 14:
                    AppPrefs.putBoolPref("keep_system_bars", (Boolean) value);
                    // The toast is shown after the preference is saved.
                    UiHelper.showToast(panel, R.string.settings_dev_keep_system_bars_toast, panel.getContext(), 0);
                    return MediaHelper.UNIT;
                case 15: {
                    AppPrefs.putIntPref("clock_color", (Integer) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.releaseActivityRef();
                    }
                    return MediaHelper.UNIT;
                }
                case 16: {
                    boolean enabled = (Boolean) value;
                    AppPrefs.putBoolPref("developer_mode", enabled);
                    // Turning developer mode on needs no navigation change here; turning it off
                    // resets the panel to its first category.
                    if (enabled) {
                        return MediaHelper.UNIT;
                    }
                    // selectedCategory is set to 0 before rebuildCategories, so the rebuilt list
                    // and showCategory(0) agree on the first category, whatever category was open
                    // before.
                    panel.selectedCategory = 0;
                    panel.rebuildCategories();
                    panel.showCategory(0);
                    // A null result, meaning no nav item exists, skips the focus request.
                    TextView textView = (TextView) ListUtils.firstOrNullList(panel.navItems);
                    if (textView != null) {
                        textView.requestFocus();
                    }
                    return MediaHelper.UNIT;
                }
                case 17:
                    SettingsPanel2.refreshPluginsIfFocused(panel, (Boolean) value);
                    return MediaHelper.UNIT;
                case 18: {
                    // Modes 0 and 1 are saved directly, 2 opens a file picker, and 3 starts the QR
                    // upload flow; any other mode does nothing. No mode has any effect unless the
                    // panel's context is a NativeMainActivity.
                    int mode = (Integer) value;
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        if (mode == 0 || mode == 1) {
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            // Only 0 and 1 reach this line, and coerceInInt with bounds 0 and 3 is
                            // given one of those, so the stored mode is 0 or 1.
                            AppPrefs.putIntPref("custom_background_mode", UtilsKt.coerceInInt(mode, 0, 3));
                            activity.updateBackground();
                        } else if (mode == 2) {
                            // The picker is limited to the image MIME type and the listed
                            // extensions; PickedImageHandler receives the result with both the
                            // panel and the activity.
                            activity.resultHandler().pickFile(UtilsKt.singletonListOf("image/*"), AppContextHolder.setOf(new String[]{"jpg", "jpeg", "png", "webp", "bmp"}), new PickResultCallback(activity, 1), new PickedImageHandler(panel, activity));
                        } else if (mode == 3) {
                            // Serves a local upload page and shows its address as a QR code
                            Context panelContext = panel.getContext();
                            // Later holds both the server (mainHandler) and the overlay
                            // (activityRef) for this flow; the cancel button's click and key
                            // listeners and the overlay's callback all receive this object.
                            DownloadDetailPanel downloadDetailPanel = new DownloadDetailPanel(activity, panelContext, new SettingsActionHandler(panel, 20));
                            // Without a local IP address no reachable URL can be built, so the
                            // method returns after the toast and before any server is started.
                            if (MediaHelper.getLocalIpAddress() == null) {
                                Toast.makeText(panelContext, panelContext.getString(R.string.backup_qr_no_ip), Toast.LENGTH_LONG).show();
                                return MediaHelper.UNIT;
                            }
                            HttpServer server = new BackgroundImageServer(new VisibilityCallback(1, downloadDetailPanel));
                            int port = server.start3(9533);
                            downloadDetailPanel.mainHandler = server;
                            String url = "http://" + MediaHelper.getLocalIpAddress() + ":" + port + "/";
                            // Multiplies every sp size below; for example, a scale of 1.2 makes
                            // the 20sp title 24sp and the 16sp URL 19.2sp.
                            float fontScale = (float) AppPrefs.appFontScale();
                            LinearLayout linearLayout = new LinearLayout(panelContext);
                            linearLayout.setOrientation(1);
                            linearLayout.setClickable(true);
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(ThemeColors.surfaceColor());
                            // Converts dp to pixels for this dialog; with f = 2 the corner radius
                            // is 32px, the padding 48px by 40px, and the QR image 440px square.
                            float f = downloadDetailPanel.scale;
                            gradientDrawable.setCornerRadius(f * 16);
                            gradientDrawable.setStroke((int) (f * 1), ThemeColors.borderColor());
                            linearLayout.setBackground(gradientDrawable);
                            int horizontalPadding = (int) (24 * f);
                            int verticalPadding = (int) (20 * f);
                            linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                            // Orientation 1 is vertical and gravity 1 is
                            // Gravity.CENTER_HORIZONTAL, which stacks the title, QR code, URL,
                            // hint and button in a centred column.
                            linearLayout.setGravity(1);
                            TextView titleView = new TextView(panelContext);
                            titleView.setText(titleView.getContext().getString(R.string.bg_image_qr_title));
                            titleView.setTextColor(ThemeColors.textColorPrimary());
                            ViewUtils.setTextSizeSp(20.0f * fontScale, titleView);
                            titleView.setTypeface(Typeface.DEFAULT_BOLD);
                            int gap = (int) (10 * f);
                            titleView.setPadding(0, 0, 0, gap);
                            linearLayout.addView(titleView);
                            int qrSize = (int) (220 * f);
                            ImageView imageView = new ImageView(panelContext);
                            // If renderQrBitmap returns null, the ImageView stays empty but still
                            // reserves a qrSize by qrSize square, so the layout does not shift.
                            Bitmap qrBitmap = MediaHelper.renderQrBitmap(url, qrSize);
                            if (qrBitmap != null) {
                                imageView.setImageBitmap(qrBitmap);
                            }
                            linearLayout.addView(imageView, new LinearLayout.LayoutParams(qrSize, qrSize));
                            TextView urlView = new TextView(panelContext);
                            urlView.setText(url);
                            urlView.setTextColor(ThemeColors.textColorPrimary());
                            ViewUtils.setTextSizeSp(16.0f * fontScale, urlView);
                            urlView.setPadding(0, gap, 0, 0);
                            urlView.setGravity(Gravity.CENTER);
                            linearLayout.addView(urlView);
                            TextView hintView = new TextView(panelContext);
                            hintView.setText(hintView.getContext().getString(R.string.bg_image_qr_hint));
                            hintView.setTextColor(ThemeColors.textColorSecondary());
                            ViewUtils.setTextSizeSp(14.0f * fontScale, hintView);
                            hintView.setPadding(0, (int) (6 * f), 0, 0);
                            hintView.setGravity(Gravity.CENTER);
                            linearLayout.addView(hintView);
                            TextView cancelButton = new TextView(panelContext);
                            cancelButton.setText(cancelButton.getContext().getString(R.string.common_cancel));
                            cancelButton.setTextColor(ThemeColors.textColorPrimary());
                            ViewUtils.setTextSizeSp(18.0f * fontScale, cancelButton);
                            cancelButton.setGravity(Gravity.CENTER);
                            int buttonPadding = (int) (8 * f);
                            // paddedBackground receives the same horizontal padding as the card
                            // and 8dp vertical padding; the drawable it returns is then rounded
                            // and coloured.
                            GradientDrawable buttonBackground = UtilsKt.paddedBackground(cancelButton, horizontalPadding, buttonPadding, horizontalPadding, buttonPadding);
                            buttonBackground.setCornerRadius(8.0f * f);
                            buttonBackground.setColor(ThemeColors.buttonColor());
                            cancelButton.setBackground(buttonBackground);
                            ViewUtils.makeFocusable(cancelButton);
                            cancelButton.setOnFocusChangeListener(new FocusColorListener3(0));
                            // Click and key events on cancel are handled through
                            // downloadDetailPanel, which holds the server and the overlay set
                            // below.
                            cancelButton.setOnClickListener(new PanelClickListener(0, downloadDetailPanel));
                            cancelButton.setOnKeyListener(new KeyDispatchListener(0, downloadDetailPanel));
                            // -2 is WRAP_CONTENT, so the button is sized to its text plus padding.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
                            layoutParams.topMargin = (int) (14 * f);
                            linearLayout.addView(cancelButton, layoutParams);
                            // The card is wrapped to its content and centred (gravity 17); 0.8f,
                            // false and 368 are passed through to showOverlay, and CallableTask(1,
                            // downloadDetailPanel) is handed to it as a callback.
                            OverlayDismisser overlay = MediaHelper2.showOverlay(activity, linearLayout, new FrameLayout.LayoutParams(-2, -2, 17), 0.8f, false, null, new CallableTask(1, downloadDetailPanel), null, 368);
                            // Stored so that downloadDetailPanel can reach the overlay later.
                            downloadDetailPanel.activityRef = overlay;
                            View target = overlay.target;
                            if (target != null) {
                                // Posting defers the focus request until after this call returns
                                // and the queued UI work ahead of it has run; it is skipped when
                                // the overlay has no target view.
                                target.post(new FocusRequestRunnable(1, cancelButton));
                            }
                        }
                    }
                    return MediaHelper.UNIT;
                }
                case 19: {
                    int themeMode = (Integer) value;
                    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                    // The activity is recreated only when the mode actually changes, so picking
                    // the current mode again does nothing.
                    if (themeMode != AppPrefs.getIntPref("app_theme_mode", 0)) {
                        AppPrefs.putIntPref("app_theme_mode", themeMode);
                        Context context = panel.getContext();
                        Activity activity = context instanceof Activity ? (Activity) context : null;
                        if (activity != null) {
                            // Applies to any Activity host, not only NativeMainActivity.
                            activity.recreate();
                        }
                    }
                    return MediaHelper.UNIT;
                }
                case 20: {
                    int themeColor = (Integer) value;
                    AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                    // The old color must be read before the new theme color is written, because
                    // themeColor() reads the preference. In the light theme both sides go through
                    // darkenColor, so the keys match the darkened color that views were painted
                    // with.
                    int oldColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                    // Sits between the two themeColor() reads, so oldColor reflects the previous
                    // preference and newColor the updated one.
                    AppPrefs.putIntPref("theme_color", themeColor);
                    int newColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                    int oldRed = Color.red(oldColor);
                    int oldGreen = Color.green(oldColor);
                    int oldBlue = Color.blue(oldColor);
                    int newRed = Color.red(newColor);
                    int newGreen = Color.green(newColor);
                    int newBlue = Color.blue(newColor);
                    // Map each alpha variant of the old theme color to the same variant of the new one
                    int[] alphas = {20, 64, 255};
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    // The loop bound of 3 matches the length of alphas.
                    for (int index = 0; index < 3; index++) {
                        int alpha = alphas[index];
                        linkedHashMap.put(Color.argb(alpha, oldRed, oldGreen, oldBlue), Color.argb(alpha, newRed, newGreen, newBlue));
                    }
                    // Only views under panel.contentLayout are recoloured through this map; the
                    // key order follows the insertion order 20, 64, 255.
                    SettingsPanel2.recolorViews(linkedHashMap, panel.contentLayout);
                    return MediaHelper.UNIT;
                }
                case 21: {
                    AppPrefs.putBoolPref("scrollbar_enabled", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.applyRecyclerLayout();
                    }
                    panel.applyScrollbarStyle();
                    return MediaHelper.UNIT;
                }
                case 22: {
                    boolean enabled = (Boolean) value;
                    AppPrefs appPrefs4 = AppPrefs.INSTANCE;
                    // When the saver is on, tab_switch_policy is 2; coerceInInt with bounds 0 and
                    // 2 leaves 2 unchanged.
                    if (enabled) {
                        AppPrefs.putIntPref("tab_switch_policy", UtilsKt.coerceInInt(2, 0, 2));
                    } else {
                        // When the saver is off, the policy becomes 1 if focus_switch_tab is
                        // false, and 0 if it is true or unset, since the default is true.
                        AppPrefs.putIntPref("tab_switch_policy", UtilsKt.coerceInInt(!AppPrefs.getBoolPref("focus_switch_tab", true) ? 1 : 0, 0, 2));
                    }
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        // The memory saver puts the image loader's memory in the low category (1),
                        // otherwise normal (2).
                        com.bumptech.glide.Glide.get(activity).setMemoryCategory(enabled ? 1 : 2);
                    }
                    return MediaHelper.UNIT;
                }
                case 23: {
                    AppPrefs.putBoolPref("show_time_display", (Boolean) value);
                    Context context = panel.getContext();
                    NativeMainActivity activity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (activity != null) {
                        activity.releaseActivityRef();
                    }
                    return MediaHelper.UNIT;
                }
                case 24:
                    // Only a true value acts here, as confirmation: kids mode is switched off and
                    // the panel is notified; a false value does nothing.
                    if ((Boolean) value) {
                        AppPrefs.putBoolPref("kids_mode_enabled", false);
                        SettingsPanel2.onKidsModeDisabled(panel);
                    }
                    return MediaHelper.UNIT;
                case 25:
                    if ((Boolean) value) {
                        // The hash is written through SharedPreferences directly; commit writes
                        // synchronously, and a null prefs, editor or result skips the write.
                        SharedPreferences prefs = AppPrefs.prefs;
                        if (prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            if (editor != null) {
                                SharedPreferences.Editor updated = editor.putString("app_lock_hash", "");
                                if (updated != null) {
                                    updated.commit();
                                }
                            }
                        }
                        // The hint is cleared with the hash, then the panel shows a toast and
                        // moves focus to category 1.
                        AppPrefs.putStringPref("app_lock_hint", "");
                        String clearedMessage = panel.getContext().getString(R.string.settings_security_app_lock_clear_ok);
                        panel.showToast(clearedMessage);
                        SettingsPanel2.focusCategory(panel, 1);
                    }
                    return MediaHelper.UNIT;
                case 26: {
                    String pin = (String) value;
                    // Clears any hint left from an earlier PIN; a new one may be entered in the
                    // dialog below.
                    AppPrefs.putStringPref("app_lock_hint", "");
                    // Store the PIN as a lowercase hex SHA-256 digest
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    // The digest covers the UTF-8 bytes of the PIN string.
                    byte[] bytes = pin.getBytes(TextCharsets.utf8);
                    byte[] digest = messageDigest.digest(bytes);
                    String separator = "";
                    StringBuilder sb = new StringBuilder("");
                    int length = digest.length;
                    int count = 0;
                    // With an empty separator, prefix and suffix, the result is just the hex pairs
                    // joined together; the 32 bytes of a SHA-256 digest give 64 characters.
                    while (count < length) {
                        byte b = digest[count];
                        count++;
                        if (count > 1) {
                            sb.append((CharSequence) separator);
                        }
                        // %02x prints a Byte as its unsigned value, so a byte of -1 becomes "ff"
                        // and a byte of 10 becomes "0a".
                        sb.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                    }
                    sb.append((CharSequence) "");
                    String hash = sb.toString();
                    // Saved the same way as in id 25, with commit, and skipped if any step yields
                    // null.
                    SharedPreferences prefs = AppPrefs.prefs;
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor != null) {
                            SharedPreferences.Editor updated = editor.putString("app_lock_hash", hash);
                            if (updated != null) {
                                updated.commit();
                            }
                        }
                    }
                    String setMessage = panel.getContext().getString(R.string.settings_security_app_lock_set_ok);
                    panel.showToast(setMessage);
                    // The toast and category focus happen before the hint dialog opens, and they
                    // happen even when no Activity is available to host it.
                    SettingsPanel2.focusCategory(panel, 1);
                    // A single PrefWriter is shared by the overlay callback and by both the skip
                    // and OK handlers.
                    PrefWriter prefWriter = new PrefWriter(11);
                    // density converts the dialog's dp sizes to pixels, just as scale does in the
                    // QR dialog.
                    float f2 = panel.density;
                    Context context = panel.getContext();
                    Activity activity = context instanceof Activity ? (Activity) context : null;
                    if (activity != null) {
                        // Ask for an optional hint to go with the new PIN
                        Context dialogContext = panel.getContext();
                        LinearLayout dialogLayout = new LinearLayout(dialogContext);
                        dialogLayout.setOrientation(1);
                        dialogLayout.setClickable(true);
                        GradientDrawable dialogBackground = new GradientDrawable();
                        dialogBackground.setColor(ThemeColors.dialogBackgroundColor());
                        dialogBackground.setCornerRadius(f2 * 12);
                        dialogLayout.setBackground(dialogBackground);
                        int dialogPadding = (int) (24 * f2);
                        dialogLayout.setPadding(dialogPadding, dialogPadding, dialogPadding, dialogPadding);
                        Context titleContext = panel.getContext();
                        TextView titleView = new TextView(titleContext);
                        titleView.setText(titleView.getContext().getString(R.string.settings_security_app_lock_hint_title));
                        titleView.setTextColor(ThemeColors.textColorPrimary());
                        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), titleView);
                        titleView.setTypeface(Typeface.DEFAULT_BOLD);
                        dialogLayout.addView(titleView);
                        Context messageContext = panel.getContext();
                        TextView messageView = new TextView(messageContext);
                        messageView.setText(messageView.getContext().getString(R.string.settings_security_app_lock_hint_input));
                        messageView.setTextColor(ThemeColors.textColorMuted());
                        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), messageView);
                        int spacing = (int) (12 * f2);
                        messageView.setPadding(0, (int) (4 * f2), 0, spacing);
                        dialogLayout.addView(messageView);
                        Context inputContext = panel.getContext();
                        EditText editText = new EditText(inputContext);
                        editText.setId(View.generateViewId());
                        editText.setHint(editText.getContext().getString(R.string.settings_security_app_lock_hint_placeholder));
                        // The hint is capped at 30 characters and shown on at most two lines.
                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                        editText.setMaxLines(2);
                        editText.setTextColor(ThemeColors.textColorPrimary());
                        editText.setHintTextColor(ThemeColors.hintColor());
                        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 18.0), editText);
                        GradientDrawable inputBackground = new GradientDrawable();
                        inputBackground.setColor(ThemeColors.surfaceColor());
                        inputBackground.setCornerRadius(f2 * 4);
                        inputBackground.setStroke((int) (1 * f2), ThemeColors.borderColor());
                        editText.setBackground(inputBackground);
                        int inputPadding = (int) (10 * f2);
                        editText.setPadding(spacing, inputPadding, spacing, inputPadding);
                        // DrawableFocusListener receives the input's own background drawable, so
                        // focus changes act on that drawable.
                        editText.setOnFocusChangeListener(new DrawableFocusListener(inputBackground, panel, 14));
                        // The input is fixed at 360dp wide and wraps its height.
                        dialogLayout.addView(editText, new LinearLayout.LayoutParams((int) (360 * f2), -2));
                        String skipLabel = panel.getContext().getString(R.string.settings_security_app_lock_hint_skip);
                        View skipButton = SettingsPanel2.createButton(panel, skipLabel);
                        String okLabel = panel.getContext().getString(R.string.common_ok);
                        View okButton = SettingsPanel2.createButton(panel, okLabel);
                        // These links set D-pad movement: down from the input reaches skip, right
                        // from skip reaches OK, left from OK returns to skip, and up from either
                        // button returns to the input.
                        editText.setNextFocusDownId(skipButton.getId());
                        skipButton.setNextFocusUpId(editText.getId());
                        skipButton.setNextFocusRightId(okButton.getId());
                        okButton.setNextFocusUpId(editText.getId());
                        okButton.setNextFocusLeftId(skipButton.getId());
                        Context rowContext = panel.getContext();
                        LinearLayout buttonRow = new LinearLayout(rowContext);
                        buttonRow.setOrientation(0);
                        // 8388613 is Gravity.END, which aligns the button row to the end edge.
                        buttonRow.setGravity(8388613);
                        buttonRow.addView(skipButton);
                        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-2, -2);
                        okParams.leftMargin = (int) (8 * f2);
                        buttonRow.addView(okButton, okParams);
                        // -1 is MATCH_PARENT, so the row spans the dialog's width and END gravity
                        // can push the buttons across.
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                        rowParams.topMargin = spacing;
                        dialogLayout.addView(buttonRow, rowParams);
                        // The DanmakuTask built in the showOverlay call and the button handlers
                        // below all capture this holder before the overlay exists; its value is
                        // filled once showOverlay returns, so they can reach the overlay later.
                        ValueHolder valueHolder = new ValueHolder();
                        valueHolder.value = MediaHelper2.showOverlay(activity, dialogLayout, new FrameLayout.LayoutParams(-2, -2, 17), 0.0f, false, null, new SettingsActions(panel, 7), new DanmakuTask(valueHolder, prefWriter, 7), 104);
                        // The overlay is also kept on the panel as its current popup.
                        panel.popup = (OverlayDismisser) valueHolder.value;
                        // Skip and OK are wired through setupTouchListener; only OK is given the
                        // EditText, so only OK can read the typed hint.
                        MediaUtils.setupTouchListener(skipButton, null, null, new ActionDispatcher2(valueHolder, prefWriter, 28));
                        MediaUtils.setupTouchListener(okButton, null, null, new UiCallback(editText, valueHolder, prefWriter, 9));
                        View target = ((OverlayDismisser) valueHolder.value).target;
                        if (target != null) {
                            // Focus on the input is posted so it runs after the overlay is shown;
                            // it is skipped if the overlay has no target view.
                            target.post(new EditFocusRunnable(editText, 3));
                        }
                    }
                    return MediaHelper.UNIT;
                }
                case 27: {
                    int count = (Integer) value;
                    // -1 gives the localized "auto" string, 0 gives the "disabled" string, and any
                    // other count gives its digits, so 5 becomes "5".
                    return count != -1
                            ? count != 0 ? String.valueOf(count)
                            : UiHelper.getLocalizedString(panel, R.string.settings_plugins_disabled, "getString(...)")
                            : UiHelper.getLocalizedString(panel, R.string.quality_auto, "getString(...)");
                }
                case 28: {
                    int size = (Integer) value;
                    // -1 gives "auto"; sizes of 1024 or more are divided by 1024 with integer
                    // division and shown in MB, so 2048 becomes 2 and 1500 becomes 1; smaller
                    // sizes are shown in KB, so 700 stays 700.
                    return size == -1 ? UiHelper.getLocalizedString(panel, R.string.quality_auto, "getString(...)") : size >= 1024 ? UtilsKt.formatSize(" MB", size / 1024) : UtilsKt.formatSize(" KB", size);
                }
                default:
                    // Any id outside 0 to 28 ends up here, which requires a Boolean value.
                    SettingsPanel2.applyDanmakuCloudSync(panel, (Boolean) value);
                    return MediaHelper.UNIT;
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns normally; the throw keyword is there only so the compiler
            // accepts this catch block as ending the method.
            throw sneakyThrow(thrown);
        }
    }

    public SettingChangeHandler(SettingsPanel2 settingsPanel, int id, boolean flag) {
        this.id = id;
        this.screen = settingsPanel;
    }

    // Rethrows checked exceptions (such as from MessageDigest) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original Throwable is thrown as
        // is, keeping its type and stack trace.
        throw (T) thrown;
    }
}
