/*
 * Drives two UI flows that share one set of untyped fields: a settings search panel and a
 * favorite-folder edit dialog, chosen by which constructor runs. In search mode, showResults turns
 * a query into result rows over the SettingSearchItem list, or into chips from the stored search
 * history when the query is empty. saveSearchHistory, hideKeyboard and dismiss persist the typed
 * query and hide the soft keyboard; dismiss also unregisters the callback and marks the panel
 * closed, so later calls do nothing. In dialog mode, showFavoriteFolderDialog builds a card from
 * createInputField and createButton and shows it as an overlay whose handle is kept in dialog.
 * Each field is cast to the type its mode stores, so each method belongs to one mode.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchController {
    public final Activity activity;
    /**
     * In search mode, the Callback4 made by the list constructor, which dismiss unregisters from
     * RemoteInputServer; in dialog mode, the OverlayDismisser of the shown dialog, checked so a
     * second dialog is not opened while one is showing.
     */
    public Object dialog;
    /**
     * Cast to EditText by the search methods, which throw through throwUninitialized while it is
     * null; the first constructor stores the initial folder name String here instead.
     */
    public Object input;
    /**
     * In dialog mode, the privacy choice that picks the toggle button's label; in search mode,
     * false while the panel is open and set true by dismiss.
     */
    public boolean isPrivate;
    /**
     * Cast to ScrollContainer by showResults, which scrolls it back to the top; the first
     * constructor stores the TripleFunction here.
     */
    public Object resultsScroll;
    /**
     * The Activity in dialog mode, used as the Context for new views; the SettingSearchItem list
     * in search mode, filtered by showResults.
     */
    public final Object source;
    /**
     * The dialog title String in dialog mode, or the SettingsActionHandler in search mode.
     */
    public final Object title;
    /**
     * Converts dp to pixels: every size is multiplied by it and truncated to int, so 10 dp at
     * density 2.75 gives 27 px.
     */
    public final float density;
    /**
     * The LinearLayout of result rows in search mode, or the initial intro text String in dialog
     * mode.
     */
    public Object results;

    /**
     * Dialog-mode constructor: str is the title, str2 the initial name, str3 the initial intro and
     * z the initial privacy flag; dialog stays null until the overlay is shown.
     */
    public SearchController(Activity activity, String str, String str2, String str3, boolean z, TripleFunction tripleFunction) {
        this.activity = activity;
        this.title = str;
        this.input = str2;
        this.results = str3;
        this.resultsScroll = tripleFunction;
        this.source = activity;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.isPrivate = z;
    }

    /**
     * Closes the search panel once: the flag guard makes repeated calls no-ops, and the query is
     * saved before the keyboard is hidden.
     */
    public void dismiss() {
        // The flag also marks the search panel as closed.
        if (!this.isPrivate) {
            this.isPrivate = true;
            saveSearchHistory();
            Handler handler = RemoteInputServer.mainHandler;
            RemoteInputServer.unregister((Callback4) this.dialog);
            // Hiding the keyboard needs the input's window token, so a null input throws here
            // rather than skipping the call.
            Object systemService = this.activity.getSystemService("input_method");
            InputMethodManager inputMethodManager = null;
            if (systemService instanceof InputMethodManager) {
                inputMethodManager = (InputMethodManager) systemService;
            }
            if (inputMethodManager != null) {
                EditText editText = (EditText) this.input;
                if (editText != null) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else {
                    UtilsKt.throwUninitialized("input");
                    throw null;
                }
            }
        }
    }

    /**
     * Returns false without touching the view once the panel is closed. Otherwise it returns what
     * requestFocus reports, and queues a follow-up task on the input only when focus was granted.
     */
    public boolean requestInputFocus() {
        boolean requestFocus;
        if (!this.isPrivate) {
            EditText editText = (EditText) this.input;
            if (editText != null) {
                requestFocus = editText.requestFocus();
            } else {
                UtilsKt.throwUninitialized("input");
                throw null;
            }
        } else {
            requestFocus = false;
        }
        if (requestFocus) {
            EditText editText2 = (EditText) this.input;
            if (editText2 != null) {
                editText2.post(new UiTask3(27, this));
            } else {
                UtilsKt.throwUninitialized("input");
                throw null;
            }
        }
        return requestFocus;
    }

    /**
     * Builds a themed text field with the cursor after the prefilled text. z selects multi-line
     * text input (131073 combines the text class with the multi-line flag), otherwise single-line
     * text (1).
     */
    public EditText createInputField(String str, String str2, boolean z) {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        float appFontScale = (float) AppPrefs.appFontScale();
        EditText editText = new EditText((Activity) this.source);
        editText.setText(str);
        editText.setSelection(editText.getText().length());
        editText.setHint(str2);
        editText.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        editText.setHintTextColor(AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
        // The font scale enters once. At scale 1.2, the size is 18 × 1.2 = 21.6 sp.
        editText.setTextSize(2, 18.0f * appFontScale);
        editText.setInputType(z ? 131073 : 1);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
        gradientDrawable.setCornerRadius(this.density * 8.0f);
        editText.setBackground(gradientDrawable);
        // A padding of 10 dp on all four sides; at density 3 this is 30 px.
        int i = (int) (10 * this.density);
        editText.setPadding(i, i, i, i);
        return editText;
    }

    /**
     * Builds a themed, focusable, clickable pill-shaped label used as a button, with 18 dp
     * horizontal and 6 dp vertical padding; at density 2.5 this is 45 px and 15 px.
     */
    public TextView createButton(String str) {
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        float appFontScale = (float) AppPrefs.appFontScale();
        if (AppPrefs.isLightTheme()) {
            AppPrefs.darkenColor(AppPrefs.themeColor());
        } else {
            AppPrefs.themeColor();
        }
        TextView textView = new TextView((Activity) this.source);
        textView.setText(str);
        textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        textView.setTextSize(2, 18.0f * appFontScale);
        float f = this.density;
        int i = (int) (18 * f);
        textView.setPadding(i, (int) (6 * f), i, (int) (f * 6));
        ViewUtils.makeFocusable(textView);
        textView.setClickable(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
        gradientDrawable.setCornerRadius(this.density * 8.0f);
        textView.setBackground(gradientDrawable);
        // Gives the button wrap-content LinearLayout params, so callers such as
        // showFavoriteFolderDialog can read and adjust its margins before adding it.
        textView.setOnFocusChangeListener(new FocusStyleListener2(2, textView));
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        return textView;
    }

    /**
     * Stores the trimmed query at the front of the search history. Empty or blank input stores
     * nothing, and a null input throws.
     */
    public void saveSearchHistory() {
        EditText editText = (EditText) this.input;
        if (editText != null) {
            String obj = StringUtils2.trim(editText.getText().toString()).toString();
            if (obj.length() > 0) {
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Caps the stored query at 120 characters.
                String query = StringUtils2.take(StringUtils2.trim(obj).toString(), 120);
                if (query.length() != 0) {
                    List stringList = AppPrefs.getStringList("settings_search_history");
                    if (stringList == null) {
                        stringList = EmptyList.INSTANCE;
                    }
                    Iterable iterable = stringList;
                    // Removes earlier copies so the query appears only once; history [a, b, c]
                    // with query b becomes [b, a, c].
                    ArrayList destination = new ArrayList();
                    for (Object element : iterable) {
                        if (!UtilsKt.areEqual((String) element, query)) {
                            destination.add(element);
                        }
                    }
                    List arrayList = CollectionUtils.toMutableList(destination);
                    arrayList.add(0, query);
                    // Keeps only the 30 newest entries, so the oldest drops off once the list is
                    // full.
                    AppPrefs.saveStringList("settings_search_history", CollectionUtils.takeFirst(30, arrayList));
                    return;
                }
                return;
            }
            return;
        }
        UtilsKt.throwUninitialized("input");
        throw null;
    }

    /**
     * Rebuilds the results list from scratch for each query and scrolls back to the top. An empty
     * query shows the history chips, and shows nothing at all when there is no history.
     */
    public void showResults(String str) {
        LinearLayout linearLayout = (LinearLayout) this.results;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            ScrollContainer scrollContainer = (ScrollContainer) this.resultsScroll;
            if (scrollContainer != null) {
                scrollContainer.scrollTo(0, 0);
                int length = str.length();
                float f = this.density;
                Activity activity = this.activity;
                if (length == 0) {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    List stringList = AppPrefs.getStringList("settings_search_history");
                    if (stringList == null) {
                        stringList = EmptyList.INSTANCE;
                    }
                    if (!stringList.isEmpty()) {
                        LinearLayout linearLayout2 = (LinearLayout) this.results;
                        if (linearLayout2 != null) {
                            String string = activity.getString(R.string.search_history_header);
                            UtilsKt.checkNotNullParam("getString(...)", string);
                            linearLayout2.addView(createHeader(string));
                            FlowLayout flowLayout = new FlowLayout(activity);
                            flowLayout.setHGap((int) (8 * f));
                            flowLayout.setVGap((int) (f * 8));
                            for (String str2 : (List<String>) stringList) {
                                Callback3 callback3 = new Callback3(this, str2, 1);
                                TextView chip = DrawableUtils.createTextView(activity, str2);
                                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                                chip.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                                chip.setTextSize(2, (float) (16.0f * AppPrefs.appFontScale()));
                                int i2 = (int) (12 * f);
                                int i3 = (int) (6 * f);
                                chip.setPadding(i2, i3, i2, i3);
                                chip.setSingleLine(true);
                                chip.setEllipsize(TextUtils.TruncateAt.END);
                                // Caps chip width at 240 dp or 55% of the screen width, whichever
                                // is smaller; at density 2 on a 1080 px screen that is min(480,
                                // 594) = 480 px, and longer text is cut with an ellipsis.
                                chip.setMaxWidth(Math.min((int) (240 * f), (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.55f)));
                                ViewUtils.makeFocusable(chip);
                                chip.setClickable(true);
                                GradientDrawable gradientDrawable = new GradientDrawable();
                                // A radius far larger than the chip's height rounds both ends
                                // fully into a pill.
                                gradientDrawable.setCornerRadius(999 * f);
                                gradientDrawable.setColor(AppPrefs.isLightTheme() ? 520093696 : 872415231);
                                chip.setBackground(gradientDrawable);
                                chip.setOnFocusChangeListener(new FocusStyleListener2(17, chip));
                                chip.setOnClickListener(new ClickAction3(21, callback3));
                                flowLayout.addView(chip);
                            }
                            LinearLayout linearLayout3 = (LinearLayout) this.results;
                            if (linearLayout3 != null) {
                                linearLayout3.addView(flowLayout);
                                return;
                            } else {
                                UtilsKt.throwUninitialized("results");
                                throw null;
                            }
                        }
                        UtilsKt.throwUninitialized("results");
                        throw null;
                    }
                } else {
                    // Splits the query on runs of whitespace; a leading space gives an empty first
                    // piece, so "  wifi  proxy" becomes ["", "wifi", "proxy"].
                    Pattern compile = Pattern.compile("\\s+");
                    UtilsKt.checkNotNullParam("compile(...)", compile);
                    StringUtils2.requireNonNegativeLimit(0);
                    Matcher matcher = compile.matcher(str);
                    List subList;
                    if (!matcher.find()) {
                        subList = UtilsKt.singletonListOf(str.toString());
                    } else {
                        ArrayList arrayList = new ArrayList(10);
                        int i4 = 0;
                        do {
                            arrayList.add(str.subSequence(i4, matcher.start()).toString());
                            i4 = matcher.end();
                        } while (matcher.find());
                        arrayList.add(str.subSequence(i4, str.length()).toString());
                        subList = arrayList;
                    }
                    // Drops the empty pieces, leaving ["wifi", "proxy"]. A query of only spaces
                    // leaves no terms, and then every entry matches below.
                    ArrayList destination = new ArrayList();
                    for (Object element : subList) {
                        if (((String) element).length() > 0) {
                            destination.add(element);
                        }
                    }
                    List list = (List) this.source;
                    ArrayList destination2 = new ArrayList();
                    // An entry matches when every term is found in its last path segment or its detail text.
                    entries:
                    for (Object obj : list) {
                        SettingSearchItem entry = (SettingSearchItem) obj;
                        if (!destination.isEmpty()) {
                            for (Object term : destination) {
                                String str3 = (String) term;
                                String str4 = entry.path;
                                // Matching is case-insensitive, and only the part after the last "
                                // → " counts from the path; a path with no separator is used
                                // whole.
                                if (!StringUtils2.contains(StringUtils2.substringAfterLast(str4, " → ", str4), str3, true) && !StringUtils2.contains(entry.detail, str3, true)) {
                                    continue entries;
                                }
                            }
                        }
                        destination2.add(obj);
                    }
                    // No entry matched, so a single notice line replaces the rows.
                    if (destination2.isEmpty()) {
                        LinearLayout linearLayout4 = (LinearLayout) this.results;
                        if (linearLayout4 != null) {
                            String string2 = activity.getString(R.string.settings_search_empty);
                            UtilsKt.checkNotNullParam("getString(...)", string2);
                            linearLayout4.addView(createHeader(string2));
                            return;
                        }
                        UtilsKt.throwUninitialized("results");
                        throw null;
                    }
                    for (Object obj2 : destination2) {
                        SettingSearchItem entry2 = (SettingSearchItem) obj2;
                        String str5 = entry2.path;
                        String str6 = entry2.detail;
                        String lastSegment = StringUtils2.substringAfterLast(str5, " → ", str5);
                        // First term that only matches the detail text, used for the snippet line.
                        String str8 = null;
                        for (Object next : destination) {
                            String str7 = (String) next;
                            if (!StringUtils2.contains(lastSegment, str7, true) && StringUtils2.contains(str6, str7, true)) {
                                str8 = str7;
                                break;
                            }
                        }
                        TextView createHeader = createHeader(str5);
                        // The path prefix, separator included, stays plain and only the last
                        // segment gets the terms highlighted; dropLast removes exactly that
                        // segment's length.
                        createHeader.setText(new SpannableStringBuilder(StringUtils2.dropLast(str5, lastSegment.length())).append(BaseModel.highlightKeywords(lastSegment, destination)));
                        TextView detailView = null;
                        if (str8 != null) {
                            TextView textView = new TextView(activity);
                            // When there is a snippet term, a case-insensitive search finds it in
                            // the detail text. The earlier contains check means the index should
                            // be found; if it is not, the snippet stays empty.
                            int matchIndex = StringUtils2.indexOf(str6, str8, 0, true, 2);
                            String str9 = "";
                            if (matchIndex >= 0) {
                                // Keeps 8 characters of context on each side, clamped to the text.
                                // A term of length 3 at index 20 in a 50-character detail gives
                                // the window [12, 31) with an ellipsis on both sides; at index 3
                                // the window starts at 0 and gets no leading ellipsis.
                                int max = Math.max(0, matchIndex - 8);
                                int length2 = (str8.length() + matchIndex) + 8;
                                if (length2 > str6.length()) {
                                    length2 = str6.length();
                                }
                                String str10 = max > 0 ? "…" : "";
                                String substring = str6.substring(max, length2);
                                UtilsKt.checkNotNullParam("substring(...)", substring);
                                str9 = DrawableUtils.concat(str10, substring, length2 < str6.length() ? "…" : "");
                            }
                            textView.setText(BaseModel.highlightKeywords(str9, destination));
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            textView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
                            textView.setTextSize(2, (float) (16.0f * AppPrefs.appFontScale()));
                            textView.setSingleLine(true);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            int i5 = (int) (10 * f);
                            textView.setPadding(i5, 0, i5, (int) (f * 8));
                            detailView = textView;
                        }
                        LinearLayout linearLayout5 = (LinearLayout) this.results;
                        if (linearLayout5 != null) {
                            // Each result is a vertical row holding the path header and, when
                            // present, the snippet line. The row takes focus and clicks, and its
                            // focus listener styles both child texts.
                            LinearLayout linearLayout6 = new LinearLayout(activity);
                            linearLayout6.setOrientation(1);
                            linearLayout6.addView(createHeader);
                            if (detailView != null) {
                                linearLayout6.addView(detailView);
                            }
                            ViewUtils.makeFocusable(linearLayout6);
                            linearLayout6.setClickable(true);
                            GradientDrawable gradientDrawable2 = new GradientDrawable();
                            // A transparent rounded background, so the row is invisible until its
                            // focus styling changes it.
                            DrawableUtils.setRoundedColor(f, 8.0f, gradientDrawable2, 0);
                            linearLayout6.setBackground(gradientDrawable2);
                            linearLayout6.setOnFocusChangeListener(new FocusStyler3(linearLayout6, createHeader, detailView, 9));
                            int i6 = 20;
                            linearLayout6.setOnClickListener(new ClickAction3(i6, linearLayout6));
                            linearLayout6.setOnKeyListener(new ResultsKeyListener(this, 1));
                            linearLayout5.addView(linearLayout6);
                        } else {
                            UtilsKt.throwUninitialized("results");
                            throw null;
                        }
                    }
                    return;
                }
                return;
            }
            UtilsKt.throwUninitialized("resultsScroll");
            throw null;
        }
        UtilsKt.throwUninitialized("results");
        throw null;
    }

    /**
     * Builds and shows the folder edit dialog, and returns at once while an earlier dialog is
     * still showing.
     */
    public void showFavoriteFolderDialog() {
        Activity activity = (Activity) this.source;
        OverlayDismisser overlayDismisser = (OverlayDismisser) this.dialog;
        if (overlayDismisser == null || !overlayDismisser.isShowing()) {
            AppPrefs appPrefs = AppPrefs.INSTANCE;
            float appFontScale = (float) AppPrefs.appFontScale();
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(1);
            linearLayout.setClickable(true);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1 : -14013910);
            float f = this.density;
            gradientDrawable.setCornerRadius(12 * f);
            gradientDrawable.setStroke((int) (f * 1), AppPrefs.isLightTheme() ? 520093696 : 872415231);
            linearLayout.setBackground(gradientDrawable);
            int i = (int) (20 * f);
            linearLayout.setPadding(i, i, i, i);
            TextView textView = new TextView(activity);
            textView.setText((String) this.title);
            textView.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
            textView.setTextSize(2, 20.0f * appFontScale);
            int i2 = (int) (12 * f);
            textView.setPadding(0, 0, 0, i2);
            linearLayout.addView(textView);
            String str = (String) this.input;
            String string = activity.getString(R.string.fav_folder_name_hint);
            UtilsKt.checkNotNullParam("getString(...)", string);
            EditText createInputField = createInputField(str, string, false);
            // Both fields get a fixed width of 360 dp, which keeps the card from resizing as text
            // is typed.
            int i3 = (int) (360 * f);
            linearLayout.addView(createInputField, new LinearLayout.LayoutParams(i3, -2));
            String str2 = (String) this.results;
            String string2 = activity.getString(R.string.fav_folder_intro_hint);
            UtilsKt.checkNotNullParam("getString(...)", string2);
            // The intro field is created multi-line and the name field single-line.
            EditText createInputField2 = createInputField(str2, string2, true);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(i3, -2);
            int i4 = (int) (10 * f);
            layoutParams.topMargin = i4;
            linearLayout.addView(createInputField2, layoutParams);
            // The toggle's label follows the privacy flag at the moment the dialog is built.
            String string3 = activity.getString(this.isPrivate ? R.string.fav_folder_privacy_private : R.string.fav_folder_privacy_public);
            UtilsKt.checkNotNullParam("getString(...)", string3);
            TextView createButton = createButton(string3);
            MediaUtils.setupTouchListener(createButton, null, null, new ActionDispatcher2(this, createButton, 4));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams2.topMargin = i2;
            linearLayout.addView(createButton, layoutParams2);
            LinearLayout linearLayout2 = new LinearLayout(activity);
            linearLayout2.setOrientation(0);
            // Gravity end pushes Cancel and OK to the trailing edge of the full-width row.
            linearLayout2.setGravity(8388613);
            String string4 = activity.getString(R.string.common_cancel);
            UtilsKt.checkNotNullParam("getString(...)", string4);
            View createButton2 = createButton(string4);
            String string5 = activity.getString(R.string.common_ok);
            UtilsKt.checkNotNullParam("getString(...)", string5);
            TextView createButton3 = createButton(string5);
            // createButton always sets LinearLayout params, so this cast succeeds and puts a 10 dp
            // gap between Cancel and OK.
            ViewGroup.LayoutParams layoutParams3 = createButton2.getLayoutParams();
            LinearLayout.LayoutParams layoutParams4 = layoutParams3 instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams3 : null;
            if (layoutParams4 != null) {
                layoutParams4.rightMargin = i4;
            }
            linearLayout2.addView(createButton2);
            linearLayout2.addView(createButton3);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams5.topMargin = (int) (14 * f);
            linearLayout.addView(linearLayout2, layoutParams5);
            LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
            FrameLayout.LayoutParams createLayoutParams = new FrameLayout.LayoutParams(-2, -2, 17);
            CallableTask callableTask = new CallableTask(3, this);
            OverlayDismisser showOverlay$default = MediaHelper2.showOverlay(this.activity, linearLayout, createLayoutParams, 0.65f, false, null, callableTask, null, 368);
            // Stored before the button listeners are attached, so the isShowing check at the top
            // sees this dialog on the next call.
            this.dialog = showOverlay$default;
            MediaUtils.setupTouchListener(createButton2, null, null, new Action2(showOverlay$default, 0));
            // OK receives both fields, this controller and the overlay, so it can read the edited
            // name and intro when tapped.
            MediaUtils.setupTouchListener(createButton3, null, null, new Action3(createInputField, this, createInputField2, showOverlay$default));
            View view = showOverlay$default.target;
            if (view != null) {
                // Focus is requested on the name field after the overlay's view is posted, not
                // while it is being built.
                view.post(new EditFocusRunnable(createInputField, 0));
            }
        }
    }

    /**
     * Saves the query and hides the keyboard but, unlike dismiss, does not set the closed flag or
     * unregister the callback, so the panel stays usable.
     */
    public void hideKeyboard() {
        saveSearchHistory();
        Activity activity = this.activity;
        Object systemService = activity.getSystemService("input_method");
        InputMethodManager inputMethodManager = null;
        if (systemService instanceof InputMethodManager) {
            inputMethodManager = (InputMethodManager) systemService;
        }
        if (inputMethodManager != null) {
            EditText editText = (EditText) this.input;
            if (editText != null) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } else {
                UtilsKt.throwUninitialized("input");
                throw null;
            }
        }
    }

    /**
     * Builds the plain text line used for section headers, the no-results notice and each result's
     * path, with 10 dp horizontal and 7 dp vertical padding.
     */
    public TextView createHeader(String str) {
        TextView textView = new TextView(this.activity);
        textView.setText(str);
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        textView.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        textView.setTextSize(2, (float) (18.0f * AppPrefs.appFontScale()));
        float f = this.density;
        textView.setPadding((int) (10 * f), (int) (7 * f), (int) (10 * f), (int) (f * 7));
        return textView;
    }

    /**
     * Search-mode constructor. isPrivate starts false, so the panel counts as open until dismiss;
     * the settings handler goes into title and the entries into source.
     */
    public SearchController(Activity activity, List<SettingSearchItem> list, SettingsActionHandler settingsActionHandler) {
        this.activity = activity;
        this.source = list;
        this.title = settingsActionHandler;
        this.density = activity.getResources().getDisplayMetrics().density;
        this.dialog = new Callback4(2, this);
    }
}
