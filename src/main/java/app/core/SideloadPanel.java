/*
 * Backs a screen for entering an http(s) URL, either typed, taken from the clipboard, or passed in
 * through setSelected, and for starting its download. The PlaybackSource getters hand out the
 * screen's resource strings, while getToken returns the URL entered so far. setUrl stores and
 * shows trimmed text and needs urlView to be set first. submit checks the URL, starts a download
 * through MainHandler's shared static flags, and then dismisses the overlay through callback.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SideloadPanel implements PlaybackSource {
    public final Context context;
    public final SettingsActionHandler resultCallback;
    /**
     * Set from outside. When present, submit dismisses the overlay through it after any URL that
     * passes the checks.
     */
    public OverlayDismisser callback;
    public String url;
    public TextView urlView;
    public TextView qrUrlLabel;
    public LinearLayout qrBlock;
    public ImageView qrImage;
    public TextView installBtn;
    /**
     * Screen width divided by 960, used as the unit for the pixel sizes below: 1920 px gives 2.0,
     * and 1280 px gives about 1.33.
     */
    public final float scale;
    public boolean submitted;

    public SideloadPanel(Activity activity, Context context, SettingsActionHandler resultCallback) {
        this.context = context;
        this.resultCallback = resultCallback;
        int i = AppContextHolder.screenWidthPx;
        // AppContextHolder.screenWidthPx must already be filled in; a value of 0 or less throws
        // instead of producing a zero scale.
        if (i <= 0)
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        this.scale = i / 960.0f;
        this.url = "";
    }

    public static boolean isHttpUrl(String text) {
        String str = text.toLowerCase(Locale.ROOT);
        UtilsKt.checkNotNullParam("toLowerCase(...)", str);
        return ((StringUtils3.startsWith(str, "http://", false) || StringUtils3.startsWith(str, "https://", false)) && text.length() > 8);
    }

    @Override
    public final String getTitle() {
        return "\u63D0\u4EA4";
    }

    @Override
    public final void setHeaders(Map headers) {}

    @Override
    public final String getUrl() {
        // getUrl, getLanguage, getDescription, getCoverUrl and getReferer each return one sideload
        // resource string (hint, primary, title, secondary, placeholder) instead of media data.
        String str = this.context.getString(R.string.settings_about_sideload_phone_hint);
        UtilsKt.checkNotNullParam("getString(...)", str);
        return str;
    }

    @Override
    public final List getSegments() {
        return null;
    }

    @Override
    public final String getToken() {
        return this.url;
    }

    @Override
    public final void setSelected(String text, boolean submitNow) {
        // Text that is blank after trimming is ignored and leaves the current URL. Otherwise it
        // replaces the URL, and submitNow submits at once.
        String str = StringUtils2.trim(text).toString();
        if (str.length() == 0)
            return;
        setUrl(str);
        if (submitNow)
            submit();
    }

    @Override
    public final String getLanguage() {
        String str = this.context.getString(R.string.settings_about_sideload_phone_primary);
        UtilsKt.checkNotNullParam("getString(...)", str);
        return str;
    }

    @Override
    public final String getDescription() {
        String str = this.context.getString(R.string.settings_about_sideload_phone_title);
        UtilsKt.checkNotNullParam("getString(...)", str);
        return str;
    }

    @Override
    public final String getCoverUrl() {
        String str = this.context.getString(R.string.settings_about_sideload_phone_secondary);
        UtilsKt.checkNotNullParam("getString(...)", str);
        return str;
    }

    @Override
    public final String getReferer() {
        String str = this.context.getString(R.string.settings_about_sideload_phone_placeholder);
        UtilsKt.checkNotNullParam("getString(...)", str);
        return str;
    }

    public final TextView createUrlChip(String text, ItemSource itemSource) {
        int k;
        float f = this.scale;
        // At scale 2.0, 14 and 8 become 28 and 16 px (cast down to ints) for paddedBackground, and
        // the right margin becomes 20 px.
        int i = (int)(14 * f);
        int j = (int)(8 * f);
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        if (AppPrefs.isLightTheme()) {
            k = 218_103_808;
        } else {
            k = 654_311_423;
        }
        TextView textView = new TextView(this.context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        double d = 16.0f;
        // Uses 16 sp times the app font scale, so a scale of 1.25 gives 20 sp.
        double fontScale = AppPrefs.appFontScale();
        ViewUtils.setTextSizeSp((float)(fontScale * d), textView);
        textView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        GradientDrawable gradientDrawable = DrawableUtils.paddedBackground(textView, i, j, i, j);
        DrawableUtils.applyCornerAndColor(f, 8.0f, gradientDrawable, k);
        textView.setBackground(gradientDrawable);
        ViewUtils.makeFocusable(textView);
        textView.setOnFocusChangeListener(new FocusColorListener3(k));
        textView.setOnClickListener(new ClickDispatcher4(itemSource, 0));
        textView.setOnKeyListener(new KeySelectListener(itemSource, 0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.rightMargin = (int)(10 * this.scale);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    public final String readClipboardUrl() {
        ClipData clipData;
        // No clipboard service, an empty clip, or a first item without text all end in null.
        Object object = this.context.getSystemService("clipboard");
        if (object instanceof ClipboardManager) {
            object = (ClipboardManager)object;
        } else {
            object = null;
        }
        if (object != null)
            clipData = ((ClipboardManager)object).getPrimaryClip();
        else
            clipData = null;
        if (clipData == null || clipData.getItemCount() == 0)
            return null;
        // Only the first clip item is read, and its text is trimmed before the check.
        ClipData.Item item = clipData.getItemAt(0);
        if (item != null) {
            CharSequence charSequence = item.getText();
            if (charSequence != null) {
                String str = charSequence.toString();
                if (str != null) {
                    object = StringUtils2.trim(str).toString();
                } else {
                    object = null;
                }
            } else {
                object = null;
            }
        } else {
            object = null;
        }
        if (object == null)
            object = "";
        // Anything that fails isHttpUrl, including the empty string, gives null instead of the
        // text.
        if (isHttpUrl((String)object))
            return (String)object;
        return null;
    }

    public final void setUrl(String text) {
        text = StringUtils2.trim(text).toString();
        this.url = text;
        TextView textView = this.urlView;
        if (textView != null) {
            textView.setText(text);
        } else {
            // A null urlView ends in an exception here, after url has already been updated.
            UtilsKt.throwUninitialized("urlView");
            throw null;
        }
    }

    public final void submit() {
        Context context = this.context;
        String str = this.url;
        // Empty and non-http URLs only show a toast and leave the overlay open.
        if (str.length() == 0) {
            Toast.makeText(context, R.string.settings_about_sideload_url_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isHttpUrl(str)) {
            Toast.makeText(context, R.string.settings_about_sideload_url_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        Handler handler = MainHandler.INSTANCE;
        // Starts the download only when none is already running
        if (!MainHandler.inProgress) {
            // The flags are set before the dialog and the task start, so a second submit in the
            // meantime sees inProgress and starts nothing.
            MainHandler.inProgress = true;
            MainHandler.completed = false;
            // Resetting this keeps a leftover true from an earlier run from affecting this one.
            MainHandler.cancelled.set(false);
            MainHandler.showDialog(context);
            String status = context.getString(R.string.download_connecting);
            UtilsKt.checkNotNullParam("getString(...)", status);
            MainHandler.setStatus(status);
            // Uses a new single-thread executor per download; shutdown lets the queued TaskRunner
            // finish, after which the thread ends.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new TaskRunner(str, context, 16));
            executor.shutdown();
        }
        // Runs even when a download was already in progress, so a URL that passes the checks
        // always closes the overlay when callback is set.
        OverlayDismisser overlayDismisser = this.callback;
        if (overlayDismisser != null) {
            LinkedHashSet set = OverlayDismisser.pendingSessions;
            overlayDismisser.dismiss(true);
        }
    }
}
