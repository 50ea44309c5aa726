/*
 * Performs one of several settings-panel actions, chosen by the kind number fixed at construction,
 * each time invoke is called. Kinds 0, 2, 5 and 6 build or open dialogs on the panel's Activity
 * and keep the resulting overlay in the panel's popup field. Kinds 1, 3 and 7 clear that field,
 * and kind 1 also runs the panel's refresh callbacks. Kind 4 starts a background update check on a
 * single worker thread. Any other kind reports whether the danmaku_block plugin has cloud sync on.
 * The action kinds return MediaHelper.UNIT while the default branch returns a Boolean, so a caller
 * must know which kind it holds.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SettingsActions implements ItemSource {
    /**
     * Selects the branch invoke runs. It is final, so one instance always performs the same
     * action.
     */
    public final int kind;
    public final SettingsPanel2 panel;

    public SettingsActions(SettingsPanel2 settingsPanel2, int i) {
        this.kind = i;
        this.panel = settingsPanel2;
    }

    /**
     * Dispatches on kind. Branches that end in break fall through to the UNIT return after the
     * switch, and the dialog branches return UNIT themselves.
     */
    @Override
    public final Object invoke() {
        Activity findActivityOrNull;
        switch (this.kind) {
            // Opens a reset-all confirmation built from localized title and message strings. It
            // passes two SettingsActionHandler callbacks bound to the panel, plus the view that
            // had focus when it opened.
            case 0:
                SettingsPanel2 settingsPanel2 = this.panel;
                Context context = settingsPanel2.getContext();
                // When the panel's context is not an Activity, the dialog is skipped and the call
                // still returns UNIT.
                if (context instanceof Activity) {
                    findActivityOrNull = (Activity) context;
                } else {
                    findActivityOrNull = null;
                }
                Activity activity = findActivityOrNull;
                if (activity != null) {
                    View focus = settingsPanel2.findFocus();
                    // The returned overlay is stored in popup so that other actions, such as kind
                    // 5's isShowing check, can see that a dialog is open.
                    settingsPanel2.popup = ViewUtils.showConfirmDialog(activity, UiHelper.getLocalizedString(settingsPanel2, R.string.settings_other_reset_all, "getString(...)"), UiHelper.getLocalizedString(settingsPanel2, R.string.settings_other_reset_all_msg, "getString(...)"), focus, new SettingsActionHandler(settingsPanel2, 22), null, new SettingsActionHandler(settingsPanel2, 21), 96);
                }
                return MediaHelper.UNIT;
            // Forgets the popup reference and runs the panel's refresh callbacks, then breaks to
            // the UNIT return.
            case 1:
                this.panel.popup = null;
                this.panel.runRefreshCallbacks();
                break;
            // Builds a help dialog with a bold title, a scrollable body and an OK button, with
            // dimensions scaled by the panel's density.
            case 2:
                final SettingsPanel2 settingsPanel22 = this.panel;
                final float f = settingsPanel22.density;
                Context context2 = settingsPanel22.getContext();
                if (context2 instanceof Activity) {
                    findActivityOrNull = (Activity) context2;
                } else {
                    findActivityOrNull = null;
                }
                Activity activity2 = findActivityOrNull;
                if (activity2 != null) {
                    View focus2 = settingsPanel22.findFocus();
                    final ValueHolder valueHolder = new ValueHolder();
                    // The width starts at 560dp, is capped at the screen width minus 48dp, then is
                    // raised to at least 320dp, so the floor wins on narrow screens. At density 2
                    // on a 1000px screen, 1120 is capped to 904 and kept. On a 600px screen, 1120
                    // is capped to 504 and then raised to 640.
                    int width = (int) (f * 560);
                    int i = settingsPanel22.getResources().getDisplayMetrics().widthPixels - ((int) (48 * f));
                    if (width > i) {
                        width = i;
                    }
                    int width2 = (int) (320 * f);
                    if (width < width2) {
                        width = width2;
                    }
                    Context context3 = settingsPanel22.getContext();
                    LinearLayout linearLayout = new LinearLayout(context3);
                    // A vertical card that is itself clickable, so taps on its empty areas are
                    // handled by the card.
                    linearLayout.setOrientation(1);
                    linearLayout.setClickable(true);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // The background color is picked by AppPrefs.isLightTheme and filled with
                    // rounded corners.
                    DrawableUtils.fillRounded(gradientDrawable, AppPrefs.isLightTheme() ? -1 : -14737633, f, 12.0f);
                    linearLayout.setBackground(gradientDrawable);
                    int pad = (int) (24 * f);
                    linearLayout.setPadding(pad, pad, pad, pad);
                    Context context4 = settingsPanel22.getContext();
                    TextView textView = new TextView(context4);
                    // The boolean that setTextAndCheck returns for the title string and this view
                    // picks between the two text colors.
                    textView.setTextColor(UiHelper.setTextAndCheck(R.string.settings_plugin_custom_cdn_help_title, textView) ? -570425344 : -167772161);
                    double d = 20.0f;
                    Double.isNaN(d);
                    // Each text size is a base size multiplied by the app-wide font scale from
                    // AppPrefs.
                    ViewUtils.setTextSize((float) (d * AppPrefs.appFontScale()), textView);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setPadding(0, 0, 0, (int) (f * 12));
                    linearLayout.addView(textView);
                    Context context5 = settingsPanel22.getContext();
                    ScrollView scrollView = new ScrollView(context5);
                    // The scroll view itself cannot take focus. The OK button's key listener is
                    // handed the scroll view instead.
                    scrollView.setFocusable(false);
                    scrollView.setVerticalScrollBarEnabled(true);
                    scrollView.setOverScrollMode(2);
                    Context context6 = settingsPanel22.getContext();
                    TextView textView2 = new TextView(context6);
                    int bodyColor;
                    if (UiHelper.setTextAndCheck(R.string.settings_plugin_custom_cdn_help_body, textView2)) {
                        bodyColor = -1728053248;
                    } else {
                        bodyColor = -905969665;
                    }
                    textView2.setTextColor(bodyColor);
                    double bodySize = 16.0f;
                    Double.isNaN(bodySize);
                    ViewUtils.setTextSize((float) (bodySize * AppPrefs.appFontScale()), textView2);
                    textView2.setLineSpacing(0.0f, 1.25f);
                    textView2.setPadding(0, 0, 0, (int) (16 * f));
                    scrollView.addView(textView2);
                    // The body area has a fixed height of 55% of the screen height, so long help
                    // text scrolls inside it. A 1080px-high screen gives 594px.
                    int scrollHeight = (int) (settingsPanel22.getContext().getResources().getDisplayMetrics().heightPixels * 0.55f);
                    LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, scrollHeight);
                    scrollParams.bottomMargin = (int) (12 * f);
                    linearLayout.addView(scrollView, scrollParams);
                    Context context7 = settingsPanel22.getContext();
                    TextView textView3 = new TextView(context7);
                    int okColor;
                    if (UiHelper.setTextAndCheck(R.string.common_ok, textView3)) {
                        okColor = -1728053248;
                    } else {
                        okColor = -905969665;
                    }
                    textView3.setTextColor(okColor);
                    double okSize = 18.0f;
                    Double.isNaN(okSize);
                    ViewUtils.setTextSize((float) (okSize * AppPrefs.appFontScale()), textView3);
                    textView3.setGravity(Gravity.CENTER);
                    int buttonPad = (int) (10 * f);
                    textView3.setPadding(buttonPad, buttonPad, buttonPad, buttonPad);
                    ViewUtils.prepareButton(textView3);
                    GradientDrawable gradientDrawable2 = new GradientDrawable();
                    DrawableUtils.roundCorners(f, 8.0f, gradientDrawable2, 0);
                    textView3.setBackground(gradientDrawable2);
                    textView3.setOnFocusChangeListener(new FocusStyleListener2(20, textView3));
                    // The click and key listeners get valueHolder while it is still empty. It is
                    // filled with the overlay only after showOverlay returns, so the listeners
                    // reach the overlay through the holder when an event arrives.
                    textView3.setOnClickListener(new HostClickListener(valueHolder, 2));
                    textView3.setOnKeyListener(new DpadKeyListener(valueHolder, scrollView, settingsPanel22));
                    LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-2, -2);
                    okParams.gravity = 8388613;
                    linearLayout.addView(textView3, okParams);
                    LinkedHashSet overlays = OverlayDismisser.pendingSessions;
                    // The card is shown at the computed width with wrap-content height. The
                    // ViewRunnable carries the panel and the view that was focused before the
                    // dialog opened.
                    OverlayDismisser overlay = MediaHelper2.showOverlay(activity2, linearLayout, new FrameLayout.LayoutParams(width, -2, 17), 0.0f, false, null, new ViewRunnable(settingsPanel22, focus2, 1), null, 312);
                    valueHolder.value = overlay;
                    // The same overlay is kept in the holder for the button and in the panel's
                    // popup field.
                    settingsPanel22.popup = overlay;
                    View target = overlay.target;
                    if (target != null) {
                        // The focus request on OK is posted to the overlay's target view, so it
                        // runs on a later main-thread pass instead of while the overlay is being
                        // set up.
                        target.post(new FocusRunnable3(12, textView3));
                    }
                }
                return MediaHelper.UNIT;
            // Only forgets the popup reference. The overlay itself is not touched here, and kind 7
            // does the same.
            case 3:
                this.panel.popup = null;
                break;
            // Starts an update check unless one is already marked as running.
            case 4:
                SettingsPanel2 settingsPanel23 = this.panel;
                Handler handler = MainHandler.handler;
                Context context8 = settingsPanel23.getContext();
                UtilsKt.checkNotNullExpressionValue("getContext(...)", context8);
                // MainHandler.checking is the guard, so a second call while it is true does
                // nothing. finished and cancelled are reset before the task starts, so values left
                // from an earlier check are not seen by this one.
                if (!MainHandler.checking) {
                    MainHandler.checking = true;
                    MainHandler.finished = false;
                    MainHandler.cancelled.set(false);
                    MainHandler.attach(context8);
                    // A localized "checking" status is shown through MainHandler right away,
                    // before any background work begins.
                    String string = context8.getString(R.string.preview_checking);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                    MainHandler.showStatus(string);
                    // A new single-thread executor is made for each check. Calling shutdown right
                    // after execute still lets the queued UpdateTask run, and the thread ends once
                    // it completes.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(new UpdateTask(context8, 2));
                    executor.shutdown();
                }
                return MediaHelper.UNIT;
            // Builds and shows the sideload panel, unless the panel's current popup is still
            // showing.
            case 5:
                final SettingsPanel2 settingsPanel24 = this.panel;
                Context context9 = settingsPanel24.getContext();
                if (context9 instanceof Activity) {
                    findActivityOrNull = (Activity) context9;
                } else {
                    findActivityOrNull = null;
                }
                if (findActivityOrNull != null) {
                    OverlayDismisser overlayDismisser = settingsPanel24.popup;
                    // A popup that exists but is no longer showing does not block a new one.
                    if (overlayDismisser == null || !overlayDismisser.isShowing()) {
                        Context context10 = settingsPanel24.getContext();
                        UtilsKt.checkNotNullExpressionValue("getContext(...)", context10);
                        SettingsActionHandler settingsActionHandler = new SettingsActionHandler(settingsPanel24, 26);
                        // SideloadPanel receives the Activity, the context and a
                        // SettingsActionHandler bound to the settings panel. The views built below
                        // are stored on it.
                        final SideloadPanel sideloadPanel = new SideloadPanel(findActivityOrNull, context10, settingsActionHandler);
                        AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                        float fontScale = (float) AppPrefs.appFontScale();
                        LinearLayout linearLayout2 = new LinearLayout(context10);
                        linearLayout2.setOrientation(1);
                        linearLayout2.setClickable(true);
                        GradientDrawable gradientDrawable3 = new GradientDrawable();
                        gradientDrawable3.setColor(ThemeColors.background());
                        // cornerRadius (16 times the panel's scale) is reused below as the QR
                        // block's top padding and as the overlay's top and bottom margins.
                        float cornerRadius = sideloadPanel.scale * 16;
                        gradientDrawable3.setCornerRadius(cornerRadius);
                        // The same stroke width and border color are used for the outer card and
                        // the URL box.
                        int strokeWidth = (int) (1 * sideloadPanel.scale);
                        gradientDrawable3.setStroke(strokeWidth, ThemeColors.border());
                        linearLayout2.setBackground(gradientDrawable3);
                        int padH = (int) (24 * sideloadPanel.scale);
                        int padV = (int) (20 * sideloadPanel.scale);
                        linearLayout2.setPadding(padH, padV, padH, padV);
                        LinearLayout linearLayout3 = new LinearLayout(context10);
                        linearLayout3.setOrientation(1);
                        TextView textView6 = new TextView(context10);
                        textView6.setText(textView6.getContext().getString(R.string.settings_about_sideload_title));
                        textView6.setTextColor(ThemeColors.primaryText());
                        double titleSize = 20.0f;
                        Double.isNaN(titleSize);
                        ViewUtils.setTextSize(((float) titleSize) * fontScale, textView6);
                        textView6.setTypeface(Typeface.DEFAULT_BOLD);
                        linearLayout3.addView(textView6);
                        TextView textView7 = new TextView(context10);
                        textView7.setText(textView7.getContext().getString(R.string.settings_about_sideload_subtitle));
                        textView7.setTextColor(ThemeColors.secondaryText());
                        double subtitleSize = 16.0f;
                        Double.isNaN(subtitleSize);
                        ViewUtils.setTextSize(((float) subtitleSize) * fontScale, textView7);
                        textView7.setPadding(0, (int) (6 * sideloadPanel.scale), 0, (int) (14 * sideloadPanel.scale));
                        linearLayout3.addView(textView7);
                        TextView textView8 = new TextView(context10);
                        textView8.setText("");
                        textView8.setTextColor(ThemeColors.primaryText());
                        double urlSize = 18.0f;
                        Double.isNaN(urlSize);
                        ViewUtils.setTextSize(((float) urlSize) * fontScale, textView8);
                        textView8.setMinLines(1);
                        GradientDrawable gradientDrawable4 = new GradientDrawable();
                        gradientDrawable4.setColor(855638016);
                        gradientDrawable4.setCornerRadius(sideloadPanel.scale * 8.0f);
                        gradientDrawable4.setStroke(strokeWidth, ThemeColors.border());
                        textView8.setBackground(gradientDrawable4);
                        textView8.setPadding((int) (10 * sideloadPanel.scale), (int) (10 * sideloadPanel.scale), (int) (10 * sideloadPanel.scale), (int) (10 * sideloadPanel.scale));
                        // The URL box allows up to three lines and cuts a long URL in the middle,
                        // so both its start and its end stay visible.
                        textView8.setSingleLine(false);
                        textView8.setMaxLines(3);
                        textView8.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        // urlView is kept on the panel, so later calls such as setUrl can change
                        // the shown URL.
                        sideloadPanel.urlView = textView8;
                        linearLayout3.addView(textView8, new LinearLayout.LayoutParams(-1, -2));
                        LinearLayout linearLayout4 = new LinearLayout(context10);
                        linearLayout4.setOrientation(0);
                        linearLayout4.setPadding(0, (int) (14 * sideloadPanel.scale), 0, 0);
                        String string2 = context10.getString(R.string.settings_about_sideload_paste);
                        UtilsKt.checkNotNullExpressionValue("getString(...)", string2);
                        // Both chips come from createUrlChip with a SideloadAction: action 0 for
                        // paste and action 1 for install. Only the install chip is kept on the
                        // panel, as installBtn.
                        TextView textViewCreateUrlChip = sideloadPanel.createUrlChip(string2, new SideloadAction(sideloadPanel, 0));
                        String string3 = context10.getString(R.string.settings_about_sideload_install);
                        UtilsKt.checkNotNullExpressionValue("getString(...)", string3);
                        sideloadPanel.installBtn = sideloadPanel.createUrlChip(string3, new SideloadAction(sideloadPanel, 1));
                        linearLayout4.addView(textViewCreateUrlChip);
                        TextView textView9 = sideloadPanel.installBtn;
                        if (textView9 == null) {
                            UtilsKt.throwUninitialized("installBtn");
                            throw null;
                        }
                        linearLayout4.addView(textView9);
                        linearLayout3.addView(linearLayout4);
                        LinearLayout linearLayout5 = new LinearLayout(context10);
                        linearLayout5.setOrientation(1);
                        linearLayout5.setGravity(1);
                        linearLayout5.setPadding(0, (int) cornerRadius, 0, 0);
                        sideloadPanel.qrBlock = linearLayout5;
                        // The QR image is a square 180 scaled units wide. The same size is passed
                        // to renderQrBitmap, so the bitmap matches the view.
                        int qrSize = (int) (180 * sideloadPanel.scale);
                        ImageView imageView = new ImageView(context10);
                        sideloadPanel.qrImage = imageView;
                        ViewGroup viewGroup = sideloadPanel.qrBlock;
                        if (viewGroup == null) {
                            UtilsKt.throwUninitialized("qrBlock");
                            throw null;
                        }
                        viewGroup.addView(imageView, new LinearLayout.LayoutParams(qrSize, qrSize));
                        TextView textView10 = new TextView(context10);
                        textView10.setTextColor(ThemeColors.secondaryText());
                        double labelSize = 14.0f;
                        Double.isNaN(labelSize);
                        ViewUtils.setTextSize(((float) labelSize) * fontScale, textView10);
                        textView10.setGravity(Gravity.CENTER);
                        textView10.setPadding(0, (int) (8 * sideloadPanel.scale), 0, 0);
                        sideloadPanel.qrUrlLabel = textView10;
                        ViewGroup viewGroup2 = sideloadPanel.qrBlock;
                        if (viewGroup2 != null) {
                            viewGroup2.addView(textView10);
                            ViewGroup viewGroup3 = sideloadPanel.qrBlock;
                            if (viewGroup3 != null) {
                                TextView textView11 = new TextView(context10);
                                textView11.setText(textView11.getContext().getString(R.string.settings_about_sideload_qr_label));
                                textView11.setTextColor(ThemeColors.secondaryText());
                                ViewUtils.setTextSize(((float) labelSize) * fontScale, textView11);
                                textView11.setPadding(0, (int) (4 * sideloadPanel.scale), 0, 0);
                                viewGroup3.addView(textView11);
                                ViewGroup viewGroup4 = sideloadPanel.qrBlock;
                                if (viewGroup4 != null) {
                                    linearLayout3.addView(viewGroup4);
                                    String strGetServerUrl = RemoteInputServer.inputUrl();
                                    // With no server URL the whole QR block is hidden. Otherwise
                                    // the panel registers with RemoteInputServer, is marked
                                    // submitted, and shows the QR code of the URL with the URL as
                                    // text beneath it.
                                    if (strGetServerUrl == null) {
                                        View view2 = sideloadPanel.qrBlock;
                                        if (view2 != null) {
                                            view2.setVisibility(View.GONE);
                                        } else {
                                            UtilsKt.throwUninitialized("qrBlock");
                                            throw null;
                                        }
                                    } else {
                                        RemoteInputServer.register(sideloadPanel);
                                        sideloadPanel.submitted = true;
                                        Bitmap bitmapRenderQrBitmap = MediaHelper.renderQrBitmap(strGetServerUrl, qrSize);
                                        // A null bitmap leaves the QR image empty, but the URL
                                        // label is still filled in.
                                        if (bitmapRenderQrBitmap != null) {
                                            ImageView qrImage = sideloadPanel.qrImage;
                                            if (qrImage == null) {
                                                UtilsKt.throwUninitialized("qrImage");
                                                throw null;
                                            }
                                            qrImage.setImageBitmap(bitmapRenderQrBitmap);
                                        }
                                        TextView textView12 = sideloadPanel.qrUrlLabel;
                                        if (textView12 != null) {
                                            textView12.setText(strGetServerUrl);
                                        } else {
                                            UtilsKt.throwUninitialized("qrUrlLabel");
                                            throw null;
                                        }
                                    }
                                    // The scroll height is the screen height minus 80 scaled
                                    // units, but at least 200 scaled units. At scale 2 on a 1080px
                                    // screen, 1080 - 160 = 920, which is above the 400 floor.
                                    int screenMargin = (int) (80 * sideloadPanel.scale);
                                    int availableHeight = context10.getResources().getDisplayMetrics().heightPixels - screenMargin;
                                    int minHeight = (int) (200 * sideloadPanel.scale);
                                    int panelHeight = availableHeight < minHeight ? minHeight : availableHeight;
                                    ScrollableContainer scrollableContainer = new ScrollableContainer(panelHeight, context10, 0);
                                    scrollableContainer.setVerticalScrollBarEnabled(true);
                                    scrollableContainer.setOverScrollMode(2);
                                    // Only the content column goes into the scrollable container,
                                    // so the outer card's padding and border stay fixed while the
                                    // content scrolls.
                                    scrollableContainer.addView(linearLayout3, new ViewGroup.LayoutParams(-1, -2));
                                    linearLayout2.addView(scrollableContainer, new LinearLayout.LayoutParams(-1, -2));
                                    LinkedHashSet overlays2 = OverlayDismisser.pendingSessions;
                                    // The overlay is 520 scaled units wide with wrap-content
                                    // height. Its top and bottom margins keep it clear of the
                                    // screen edges.
                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (520 * sideloadPanel.scale), -2, 17);
                                    layoutParams.topMargin = (int) cornerRadius;
                                    layoutParams.bottomMargin = (int) cornerRadius;
                                    // showOverlay's result is stored in the sideload panel's
                                    // callback and later in the settings panel's popup, which the
                                    // isShowing check above reads on the next call.
                                    sideloadPanel.callback = MediaHelper2.showOverlay(findActivityOrNull, linearLayout2, layoutParams, 0.8f, false, null, new SideloadAction(sideloadPanel, 2), null, 368);
                                    View target2 = sideloadPanel.callback.target;
                                    if (target2 != null) {
                                        // UiTask3 is posted to the overlay's target view, so it
                                        // runs after the panel has been handed to showOverlay.
                                        target2.post(new UiTask3(0, sideloadPanel));
                                    }
                                    // A URL read from the clipboard is filled in only after the
                                    // overlay has been shown.
                                    String strReadClipboardUrl = sideloadPanel.readClipboardUrl();
                                    if (strReadClipboardUrl != null) {
                                        sideloadPanel.setUrl(strReadClipboardUrl);
                                    }
                                    settingsPanel24.popup = sideloadPanel.callback;
                                } else {
                                    UtilsKt.throwUninitialized("qrBlock");
                                    throw null;
                                }
                            } else {
                                UtilsKt.throwUninitialized("qrBlock");
                                throw null;
                            }
                        } else {
                            UtilsKt.throwUninitialized("qrBlock");
                            throw null;
                        }
                    }
                }
                return MediaHelper.UNIT;
            // Shows the address of the danmaku dump page on the local network, or a message dialog
            // when no local IP address is found.
            case 6:
                final SettingsPanel2 settingsPanel26 = this.panel;
                String localIpAddress = MediaHelper.getLocalIpAddress();
                if (localIpAddress == null) {
                    String string4 = settingsPanel26.getContext().getString(R.string.settings_plugin_dm_quality_dump_no_ip);
                    UtilsKt.checkNotNullExpressionValue("getString(...)", string4);
                    settingsPanel26.showMessageDialog(string4);
                } else {
                    int port = PluginConfigServer.port;
                    String str = "http://" + localIpAddress + ":" + PluginConfigServer.port + "/danmaku-dump";
                    final String localizedString = UiHelper.getLocalizedString(settingsPanel26, R.string.settings_plugin_dm_quality_dump_view, "getString(...)");
                    String string5 = settingsPanel26.getContext().getString(R.string.settings_plugin_dm_quality_dump_url, str);
                    // The result from checkAndGetString becomes the text of the OK button below.
                    final String strCheckAndGetString = UiText.checkAndGetString(string5, "getString(...)", settingsPanel26, R.string.common_ok, "getString(...)");
                    final float f4 = settingsPanel26.density;
                    Context context12 = settingsPanel26.getContext();
                    if (context12 instanceof Activity) {
                        findActivityOrNull = (Activity) context12;
                    } else {
                        findActivityOrNull = null;
                    }
                    final Activity activity3 = findActivityOrNull;
                    if (activity3 != null) {
                        View focus4 = settingsPanel26.findFocus();
                        // Uses the same holder pattern as kind 2: the button's listeners get the
                        // holder before the overlay exists.
                        final ValueHolder valueHolder3 = new ValueHolder();
                        Context context13 = settingsPanel26.getContext();
                        LinearLayout linearLayout10 = new LinearLayout(context13);
                        linearLayout10.setOrientation(1);
                        linearLayout10.setClickable(true);
                        GradientDrawable gradientDrawable5 = new GradientDrawable();
                        AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                        DrawableUtils.fillRounded(gradientDrawable5, AppPrefs.isLightTheme() ? -1 : -14737633, f4, 12.0f);
                        linearLayout10.setBackground(gradientDrawable5);
                        int pad2 = (int) (24 * f4);
                        linearLayout10.setPadding(pad2, pad2, pad2, pad2);
                        Context context14 = settingsPanel26.getContext();
                        TextView textView13 = new TextView(context14);
                        textView13.setText(localizedString);
                        // Title and body colors are picked directly from AppPrefs.isLightTheme
                        // here, where kind 2 takes them from setTextAndCheck.
                        textView13.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                        double dumpTitleSize = 20.0f;
                        Double.isNaN(dumpTitleSize);
                        ViewUtils.setTextSize((float) (dumpTitleSize * AppPrefs.appFontScale()), textView13);
                        textView13.setTypeface(Typeface.DEFAULT_BOLD);
                        textView13.setPadding(0, 0, 0, (int) (f4 * 12));
                        linearLayout10.addView(textView13);
                        Context context15 = settingsPanel26.getContext();
                        TextView textView14 = new TextView(context15);
                        textView14.setText(string5);
                        textView14.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
                        double dumpBodySize = 18.0f;
                        Double.isNaN(dumpBodySize);
                        ViewUtils.setTextSize((float) (dumpBodySize * AppPrefs.appFontScale()), textView14);
                        textView14.setPadding(0, 0, 0, (int) (20 * f4));
                        linearLayout10.addView(textView14);
                        Context context16 = settingsPanel26.getContext();
                        TextView textView15 = new TextView(context16);
                        textView15.setText(strCheckAndGetString);
                        // setTextColorAndGetScaledSize applies a theme-chosen color and returns
                        // the size handed to setTextSize, starting from the body's 18 base size.
                        ViewUtils.setTextSize((float) UiHelper.setTextColorAndGetScaledSize(textView15, AppPrefs.isLightTheme() ? -1728053248 : -905969665, dumpBodySize), textView15);
                        textView15.setGravity(Gravity.CENTER);
                        int buttonPad2 = (int) (10 * f4);
                        textView15.setPadding(buttonPad2, buttonPad2, buttonPad2, buttonPad2);
                        ViewUtils.prepareButton(textView15);
                        GradientDrawable gradientDrawable6 = new GradientDrawable();
                        DrawableUtils.roundCorners(f4, 8.0f, gradientDrawable6, 0);
                        textView15.setBackground(gradientDrawable6);
                        textView15.setOnFocusChangeListener(new FocusStyleListener2(22, textView15));
                        textView15.setOnClickListener(new HostClickListener(valueHolder3, 4));
                        textView15.setOnKeyListener(new KeyHandler3(valueHolder3, 2));
                        LinearLayout.LayoutParams okParams2 = new LinearLayout.LayoutParams(-2, -2);
                        okParams2.gravity = 8388613;
                        linearLayout10.addView(textView15, okParams2);
                        LinkedHashSet overlays3 = OverlayDismisser.pendingSessions;
                        // A fixed width of 320dp, unlike kind 2, whose width adapts to the screen.
                        OverlayDismisser overlay2 = MediaHelper2.showOverlay(activity3, linearLayout10, new FrameLayout.LayoutParams((int) (320 * f4), -2, 17), 0.0f, false, null, new ViewRunnable(settingsPanel26, focus4, 4), null, 312);
                        valueHolder3.value = overlay2;
                        settingsPanel26.popup = overlay2;
                        View target3 = overlay2.target;
                        if (target3 != null) {
                            target3.post(new FocusRunnable3(14, textView15));
                        }
                    }
                }
                return MediaHelper.UNIT;
            case 7:
                this.panel.popup = null;
                break;
            // Any other kind returns a Boolean. It is FALSE when the danmaku_block item is not
            // registered or the plugin is disabled in app_prefs, and otherwise it is the plugin's
            // cloudSyncEnabled value.
            default:
                SettingsPanel2 settingsPanel27 = this.panel;
                DanmakuBlockPlugin danmakuBlockPlugin = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
                boolean blockEnabled = false;
                if (danmakuBlockPlugin != null) {
                    SharedPreferences sharedPreferences = settingsPanel27.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                    Set set = PluginPrefs.defaultPlugins;
                    UtilsKt.checkNotNull(sharedPreferences);
                    if (!PluginPrefs.isPluginEnabled(sharedPreferences, "danmaku_block")) {
                        return Boolean.FALSE;
                    }
                    // loadConfig is called with the preferences before config is read, on every
                    // call that gets this far.
                    danmakuBlockPlugin.loadConfig(sharedPreferences);
                    blockEnabled = danmakuBlockPlugin.config.cloudSyncEnabled;
                }
                return Boolean.valueOf(blockEnabled);
        }
        return MediaHelper.UNIT;
    }
}
