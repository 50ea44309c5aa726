/*
 * Builds and runs a search overlay with a title, a text field, a search button, on-screen digit
 * and letter keys, and a QR code when remote input is available. show needs an Activity and builds
 * the sheet only when none is showing. It also registers keyHandler with RemoteInputServer. submit
 * trims the field's text, hides the soft keyboard, hands the text to listener and dismisses the
 * sheet. The two background builders give keys and buttons their unfocused and focused looks, with
 * colors taken from AppPrefs for the light or dark theme.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public final class SearchPanel {
    public final Activity activity;
    public final Context context;
    public final float density;
    /**
     * Created once per panel and registered with RemoteInputServer each time show builds a sheet.
     */
    public final RemoteInputCallback keyHandler;
    public final ValueTransform listener;
    /**
     * Null until show builds the field. submit throws through throwUninitialized if it runs first.
     */
    public EditText inputField;
    public final int hintRes;
    /**
     * The open overlay. show checks isShowing on it to avoid a second sheet, and submit dismisses
     * it.
     */
    public OverlayDismisser sheet;
    public final int titleRes;

    public SearchPanel(Context context, int i, int i2, ValueTransform valueTransform) {
        this.context = context;
        this.titleRes = i;
        this.hintRes = i2;
        this.listener = valueTransform;
        // A context that is not an Activity leaves this null, and show then does nothing.
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.density = context.getResources().getDisplayMetrics().density;
        this.keyHandler = new RemoteInputCallback(0, this);
    }

    /**
     * Turns rows of key labels into a vertical column of horizontal rows, one TextView per label.
     * Each key's click handler is given its own label, so the digit grid yields four rows of 3, 3,
     * 3 and 2 keys.
     */
    public final LinearLayout buildKeyRows(List rows) {
        Context context = this.context;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(1);
        Iterator it = rows.iterator();
        while (it.hasNext()) {
            LinearLayout linearLayout2 = new LinearLayout(linearLayout.getContext());
            linearLayout2.setOrientation(0);
            linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
            Iterator it2 = ((List) it.next()).iterator();
            while (it2.hasNext()) {
                String str = (String) it2.next();
                TextView textView = new TextView(context);
                textView.setText(str);
                AppPrefs prefs = AppPrefs.INSTANCE;
                // Packed ARGB colors; the first is used in the light theme.
                textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                textView.setTextSize(2, (float) (AppPrefs.appFontScale() * 16.0));
                textView.setGravity(Gravity.CENTER);
                ViewUtils.makeFocusable(textView);
                textView.setBackground(createFilledBackground(false));
                textView.setOnFocusChangeListener(new FocusTintListener(textView, this, 0));
                textView.setOnClickListener(new ClickHandler(str, this, 9));
                float f = this.density;
                // Sizes are dp times density: at density 2.0 a key is 84 by 68 px. The 6 dp gap
                // goes only on the top and right.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (42 * f), (int) (34 * f));
                int i = (int) (6 * f);
                layoutParams.topMargin = i;
                layoutParams.rightMargin = i;
                linearLayout2.addView(textView, layoutParams);
            }
            linearLayout.addView(linearLayout2);
        }
        return linearLayout;
    }

    /**
     * Builds a 4 dp rounded background with a 1 dp stroke. When z is true, both fill and stroke
     * use the theme color, darkened in the light theme. Otherwise fixed colors are chosen by
     * theme.
     */
    public final GradientDrawable createOutlineBackground(boolean z) {
        int argb;
        int argb2;
        GradientDrawable gradientDrawable = new GradientDrawable();
        float f = this.density;
        gradientDrawable.setCornerRadius(4.0f * f);
        if (z) {
            AppPrefs prefs = AppPrefs.INSTANCE;
            int tinted;
            if (AppPrefs.isLightTheme()) {
                tinted = AppPrefs.darkenColor(AppPrefs.themeColor());
            } else {
                tinted = AppPrefs.themeColor();
            }
            AppPrefs prefs2 = AppPrefs.INSTANCE;
            double d = 0.88d;
            if (!AppPrefs.isLightTheme()) {
                AppPrefs prefs3 = AppPrefs.INSTANCE;
                d = AppPrefs.videoCardThemeAlpha();
            }
            double d2 = 255;
            Double.isNaN(d2);
            // Alpha is 0.88 in the light theme, otherwise the preference value, scaled to 0..255, e.g.
            // 0.88 gives 224.
            argb2 = Color.argb((int) (d * d2), Color.red(tinted), Color.green(tinted), Color.blue(tinted));
        } else {
            AppPrefs prefs4 = AppPrefs.INSTANCE;
            argb2 = AppPrefs.isLightTheme() ? -1 : -14013910;
        }
        gradientDrawable.setColor(argb2);
        int i = (int) (1 * f);
        if (z) {
            AppPrefs prefs5 = AppPrefs.INSTANCE;
            if (AppPrefs.isLightTheme()) {
                AppPrefs prefs6 = AppPrefs.INSTANCE;
                int themeColor = AppPrefs.themeColor();
                // The stroke uses the same theme color as the fill but skips the alpha scaling
                // applied to the fill.
                argb = AppPrefs.darkenColor(themeColor);
            } else {
                AppPrefs prefs7 = AppPrefs.INSTANCE;
                argb = AppPrefs.themeColor();
            }
        } else {
            AppPrefs prefs8 = AppPrefs.INSTANCE;
            argb = AppPrefs.isLightTheme() ? 520093696 : 872415231;
        }
        gradientDrawable.setStroke(i, argb);
        return gradientDrawable;
    }

    /**
     * Same fill rules as createOutlineBackground but with no stroke. The keys in buildKeyRows
     * start with the z false form.
     */
    public final GradientDrawable createFilledBackground(boolean z) {
        int argb;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(this.density * 4.0f);
        if (z) {
            AppPrefs prefs = AppPrefs.INSTANCE;
            int effectiveThemeColor;
            if (AppPrefs.isLightTheme()) {
                effectiveThemeColor = AppPrefs.darkenColor(AppPrefs.themeColor());
            } else {
                effectiveThemeColor = AppPrefs.themeColor();
            }
            AppPrefs prefs2 = AppPrefs.INSTANCE;
            double d = 0.88d;
            if (!AppPrefs.isLightTheme()) {
                AppPrefs prefs3 = AppPrefs.INSTANCE;
                d = AppPrefs.videoCardThemeAlpha();
            }
            double d2 = 255;
            Double.isNaN(d2);
            // Alpha example in the dark theme: a preference of 0.5 gives (int) 127.5 = 127.
            argb = Color.argb((int) (d * d2), Color.red(effectiveThemeColor), Color.green(effectiveThemeColor), Color.blue(effectiveThemeColor));
        } else {
            AppPrefs prefs4 = AppPrefs.INSTANCE;
            argb = AppPrefs.isLightTheme() ? 218103808 : 452984831;
        }
        gradientDrawable.setColor(argb);
        return gradientDrawable;
    }

    public final void show() {
        Activity activity = this.activity;
        if (activity != null) {
            OverlayDismisser overlayDismisser = this.sheet;
            // Builds nothing while a sheet is still showing, so repeated calls neither stack
            // overlays nor register keyHandler again.
            if (overlayDismisser == null || !overlayDismisser.isShowing()) {
                Context context = this.context;
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(1);
                linearLayout.setClickable(true);
                float f = this.density;
                int i = (int) (22 * f);
                int i2 = (int) (18 * f);
                // i and i2 (22 and 18 dp) are reused below as the QR code's right and top margins.
                GradientDrawable paddedDrawable = UiHelper.paddedDrawable(linearLayout, i, i2, i, i2);
                paddedDrawable.setCornerRadius(12.0f * f);
                paddedDrawable.setColor(Assertions.panelColor());
                paddedDrawable.setStroke((int) (1 * f), ThemeColors.border());
                linearLayout.setBackground(paddedDrawable);
                TextView textView = new TextView(context);
                textView.setText(textView.getContext().getString(this.titleRes));
                textView.setTextColor(ThemeColors.primaryText());
                AppPrefs prefs = AppPrefs.INSTANCE;
                textView.setTextSize(2, (float) (AppPrefs.appFontScale() * 24.0));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                linearLayout.addView(textView);
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
                int i3 = (int) (14 * f);
                int i4 = (int) (8 * f);
                linearLayout2.setPadding(0, i3, 0, i4);
                EditText editText = new EditText(context);
                editText.setHint(editText.getContext().getString(this.hintRes));
                editText.setSingleLine(true);
                // Text input class with the search IME action. The action key goes to
                // EditorActionListener.
                editText.setInputType(1);
                editText.setImeOptions(3);
                editText.setTextColor(ThemeColors.primaryText());
                editText.setHintTextColor(Assertions.hintColor());
                editText.setTextSize(2, (float) (18.0 * AppPrefs.appFontScale()));
                int i5 = (int) (12 * f);
                editText.setPadding(i5, 0, i5, 0);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(4.0f * f);
                drawable.setColor(Assertions.fieldColor());
                drawable.setStroke((int) (1 * f), ThemeColors.border());
                editText.setBackground(drawable);
                editText.setOnEditorActionListener(new EditorActionListener(1, this));
                this.inputField = editText;
                float f2 = context.getResources().getDisplayMetrics().widthPixels;
                // Field width: cap is the smaller of 360 dp and 34% of screen width. coerceInInt
                // gets 24% of the width with bounds min(220 dp, cap) and cap. For example, at 1920
                // px and density 2, cap is min(720, 652) = 652, the lower bound is min(440, 652) =
                // 440, and 24% is 460, which lies between them.
                int min = Math.min((int) (360 * f), (int) (0.34f * f2));
                int coerceInInt = UtilsKt.coerceInInt((int) (f2 * 0.24f), Math.min((int) (220 * f), min), min);
                EditText editText2 = this.inputField;
                if (editText2 == null) {
                    UtilsKt.throwUninitialized("input");
                    throw null;
                }
                int i6 = (int) (42 * f);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(coerceInInt, i6);
                linearLayout2.addView(editText2, layoutParams);
                String string = context.getString(R.string.search_action_search);
                UtilsKt.checkNotNullExpressionValue("getString(...)", string);
                ActionTask5 searchAction = new ActionTask5(this, 1);
                TextView searchButton = new TextView(context);
                searchButton.setText(string);
                searchButton.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                searchButton.setTextSize(2, (float) (16.0 * AppPrefs.appFontScale()));
                searchButton.setGravity(Gravity.CENTER);
                searchButton.setPadding(i3, i4, i3, i4);
                ViewUtils.makeFocusable(searchButton);
                searchButton.setBackground(createOutlineBackground(false));
                searchButton.setOnFocusChangeListener(new FocusTintListener(searchButton, this, 1));
                searchButton.setOnClickListener(new ClickAction3(6, searchAction));
                // -2 is WRAP_CONTENT, so the button's width fits its text while its height matches
                // the field's 42 dp.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, i6);
                buttonParams.leftMargin = (int) (4 * f);
                linearLayout2.addView(searchButton, buttonParams);
                linearLayout.addView(linearLayout2);
                // Two key grids: digits with a backspace key, and letters plus _ and -.
                // buildKeyRows passes each label to its key's click handler.
                List digits = ListUtils.listOf(new List[]{ListUtils.listOf(new String[]{"1", "2", "3"}), ListUtils.listOf(new String[]{"4", "5", "6"}), ListUtils.listOf(new String[]{"7", "8", "9"}), ListUtils.listOf(new String[]{"0", "⌫"})});
                List letters = ListUtils.listOf(new List[]{ListUtils.listOf(new String[]{"A", "B", "C", "D", "E", "F", "G"}), ListUtils.listOf(new String[]{"H", "I", "J", "K", "L", "M", "N"}), ListUtils.listOf(new String[]{"O", "P", "Q", "R", "S", "T", "U"}), ListUtils.listOf(new String[]{"V", "W", "X", "Y", "Z", "_", "-"})});
                LinearLayout linearLayout3 = new LinearLayout(context);
                linearLayout3.setOrientation(0);
                linearLayout3.addView(buildKeyRows(digits));
                LinearLayout buildKeyRows = buildKeyRows(letters);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams2.leftMargin = i3;
                linearLayout3.addView(buildKeyRows, layoutParams2);
                linearLayout.addView(linearLayout3);
                Resources resources = activity.getResources();
                // The overlay is 56% of the screen width. For example, 1920 px gives (int) 1075.2
                // = 1075.
                int i7 = (int) (resources.getDisplayMetrics().widthPixels * 0.56f);
                LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                int i8 = (int) (70 * f);
                // The panel is wrapped in a FrameLayout with a 70 dp QR code pinned top-end
                // (8388661 is TOP | END) only if RemoteInputServer gives a URL and a bitmap can be
                // made. Otherwise the bare panel is shown.
                String value = RemoteInputServer.inputUrl();
                ViewGroup linearLayout4 = linearLayout;
                if (value != null) {
                    Bitmap createQrBitmap = RemoteInputServer.qrBitmap(value, i8);
                    if (createQrBitmap != null) {
                        FrameLayout frameLayout = new FrameLayout(context);
                        frameLayout.setClickable(true);
                        frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
                        ImageView imageView = new ImageView(context);
                        imageView.setImageBitmap(createQrBitmap);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        int i9 = (int) (3 * f);
                        imageView.setPadding(i9, i9, i9, i9);
                        imageView.setBackgroundColor(-1);
                        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(i8, i8, 8388661);
                        layoutParams3.setMargins(0, i2, i, 0);
                        frameLayout.addView(imageView, layoutParams3);
                        linearLayout4 = frameLayout;
                    }
                }
                // Gravity 17 is CENTER, so the sheet is centered at the computed width with
                // wrap-content height.
                this.sheet = MediaHelper2.showOverlay(activity, linearLayout4, new FrameLayout.LayoutParams(i7, -2, 17), 0.0f, true, null, new ActionTask5(this, 0), null, 360);
                // Registered only once the overlay exists, on each show that builds one.
                RemoteInputServer.register(this.keyHandler);
                EditText editText3 = this.inputField;
                if (editText3 == null) {
                    UtilsKt.throwUninitialized("input");
                    throw null;
                }
                editText3.post(new UiTask3(11, this));
            }
        }
    }

    /**
     * Text that trims to nothing returns early and leaves the sheet open.
     */
    public final void submit() {
        EditText editText = this.inputField;
        if (editText == null) {
            UtilsKt.throwUninitialized("input");
            throw null;
        }
        Editable text = editText.getText();
        String str;
        // A null Editable counts as empty.
        String obj = (text == null || (str = text.toString()) == null) ? null : StringUtils2.trim(str).toString();
        if (obj == null) {
            obj = "";
        }
        if (obj.length() == 0) {
            return;
        }
        Context context = this.context;
        Object systemService = context.getSystemService("input_method");
        // If the service is missing or is not an InputMethodManager, hiding the keyboard is
        // skipped.
        InputMethodManager inputMethodManager2 = systemService instanceof InputMethodManager ? (InputMethodManager) systemService : null;
        if (inputMethodManager2 != null) {
            EditText editText2 = this.inputField;
            if (editText2 == null) {
                UtilsKt.throwUninitialized("input");
                throw null;
            }
            inputMethodManager2.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
        }
        // The listener runs while the sheet is still open. Dismissal follows, and a null sheet is
        // skipped.
        this.listener.invoke(obj);
        OverlayDismisser overlayDismisser = this.sheet;
        if (overlayDismisser != null) {
            overlayDismisser.dismiss(false);
        }
    }
}
