package app.core;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.List;
import java.util.Map;

/**
 * The offline cache's WebDAV settings dialog (OfflineCacheAction2 2 builds it): the server url,
 * user, password and play url inputs, filled from the saved preferences, with a save and a
 * cancel button. While it shows, {@link #request} is registered with RemoteInputServer so that a
 * phone on the LAN can fill the four inputs. Save (ActionCallback default) stores the inputs and
 * runs {@link #action}; closing the dialog (CallableTask default) unregisters the request.
 */
public final class ScanTask {
    public final Activity activity;
    public final ItemSource action;
    /** Screen density: the dialog's sizes are dp times this. */
    public final float density;
    /** The dialog while it shows; null when it has been closed. */
    public OverlayDismisser dialog;
    public EditText urlInput;
    public EditText userInput;
    public EditText passInput;
    public EditText playInput;
    /** The phone-side form of this dialog. */
    public final PlaybackSource request;

    public ScanTask(Activity activity, ItemSource action) {
        this.activity = activity;
        this.action = action;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.request = new WebDavForm(this);
    }

    /**
     * Adds a label and an input under it to {@code parent} and returns the input, holding
     * {@code value}. Mask bit 8 leaves the input without a hint ({@code hintRes} is not read);
     * bit 16 shows the text as typed, otherwise it is a password input.
     */
    public static EditText addInputField(ScanTask task, LinearLayout parent, int labelRes, String value, int hintRes, int mask) {
        Activity activity = task.activity;
        float f = task.density;
        boolean lightTheme = AppPrefs.isLightTheme();
        TextView label = new TextView(activity);
        label.setText(labelRes);
        label.setTextColor(lightTheme ? -1728053248 : -905969665);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0), label);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
        labelParams.topMargin = (int) (8 * f);
        parent.addView(label, labelParams);

        EditText input = new EditText(activity);
        input.setText(value);
        if ((mask & 8) == 0) {
            input.setHint(hintRes);
        }
        input.setSingleLine(true);
        input.setInputType((mask & 16) != 0
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setTextColor(lightTheme ? -16777216 : -1);
        input.setHintTextColor(-7829368);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), input);
        int padH = (int) (12 * f);
        int padV = (int) (8 * f);
        input.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(lightTheme ? 251658240 : 436207615);
        background.setCornerRadius(8 * f);
        input.setBackground(background);
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1, -2);
        inputParams.topMargin = (int) (4 * f);
        parent.addView(input, inputParams);
        return input;
    }

    /** A focusable button of the dialog's button row; the caller binds its click. */
    public final TextView createButton(String text) {
        float f = this.density;
        boolean lightTheme = AppPrefs.isLightTheme();
        TextView button = new TextView(this.activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(lightTheme ? -570425344 : -167772161);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), button);
        int padH = (int) (16 * f);
        int padV = (int) (10 * f);
        button.setPadding(padH, padV, padH, padV);
        ViewUtils.makeFocusable(button);
        button.setClickable(true);
        GradientDrawable background = new GradientDrawable();
        background.setColor(lightTheme ? -1184016 : -14737633);
        background.setCornerRadius(8 * f);
        button.setBackground(background);
        return button;
    }

    /**
     * The form a phone fills for the dialog: the four inputs as fields (keys as the preferences
     * name them). Submitted values are written into the inputs on the main thread; the user still
     * saves on the TV.
     */
    static final class WebDavForm implements PlaybackSource {
        final ScanTask owner;

        WebDavForm(ScanTask owner) {
            this.owner = owner;
        }

        @Override
        public String getDescription() {
            return owner.activity.getString(R.string.offline_cache_webdav_message);
        }

        @Override
        public String getTitle() {
            return owner.activity.getString(R.string.offline_cache_webdav_save);
        }

        @Override
        public List getSegments() {
            Activity activity = owner.activity;
            return ListUtils.listOf(new FormField[] {
                    new FormField("webdav_url", 80, activity.getString(R.string.offline_cache_webdav_url_label),
                            activity.getString(R.string.offline_cache_webdav_url_hint), textOf(owner.urlInput)),
                    new FormField("webdav_user", 84, activity.getString(R.string.offline_cache_webdav_user_label),
                            null, textOf(owner.userInput)),
                    new FormField("webdav_pass", 76, activity.getString(R.string.offline_cache_webdav_pass_label),
                            null, null),
                    new FormField("webdav_play_url", 80, activity.getString(R.string.offline_cache_webdav_play_label),
                            activity.getString(R.string.offline_cache_webdav_play_hint), textOf(owner.playInput))});
        }

        @Override
        public void setHeaders(Map input) {
            RemoteInputServer.mainHandler.post(() -> {
                fill(owner.urlInput, (String) input.get("webdav_url"));
                fill(owner.userInput, (String) input.get("webdav_user"));
                fill(owner.passInput, (String) input.get("webdav_pass"));
                fill(owner.playInput, (String) input.get("webdav_play_url"));
            });
        }

        /** A field the phone left out keeps what the input holds. */
        private static void fill(EditText view, String value) {
            if (view != null && value != null) {
                view.setText(value);
            }
        }

        private static String textOf(EditText view) {
            return view == null || view.getText() == null ? "" : view.getText().toString();
        }

        @Override
        public String getUrl() {
            return "";
        }

        @Override
        public String getReferer() {
            return "";
        }

        @Override
        public void setSelected(String key, boolean selected) {
        }

        @Override
        public String getLanguage() {
            return "";
        }

        @Override
        public String getCoverUrl() {
            return "";
        }

        @Override
        public String getToken() {
            return "";
        }
    }
}
