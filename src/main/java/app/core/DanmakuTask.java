/*
 * Gathers many small UI callbacks and one network fetch into a single Action. invoke picks a
 * branch by kind and casts the stored target and argument to whatever that branch expects. The two
 * typed constructors fix kind to 2 (decoder library toggle) and 3 (decoder status text). The
 * general constructor accepts any kind, so the caller must pair it with a target and argument of
 * the matching types, or invoke fails on a cast. Kind 9 returns a list of saved items and kind 12
 * returns parsed video tags; every other branch returns MediaHelper.UNIT.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;
import com.elvetix.bt.VideoDetailActivity;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DanmakuTask implements Action {
    /**
     * Branch selector for invoke: values 0 to 13 have their own cases, and any other value runs
     * the default branch, which fills a WatchStatsView.
     */
    public final int kind;
    /**
     * First operand of the branch, with a runtime type that must match kind: for example a
     * BlurContainer for kinds 0 and 8, and a SettingsPanel2 for kinds 4, 5 and 6.
     */
    public final Object target;
    /**
     * Second operand, cast per branch; for kind 12 it may be null, and the activity's selected cid
     * is then used instead.
     */
    public final Object argument;

    /**
     * Fixes the branch to 2, which deletes the decoder library or starts downloading it.
     */
    public DanmakuTask(Flag target, SettingsPanel2 argument) {
        kind = 2;
        FfmpegLoader INSTANCE = FfmpegLoader.INSTANCE;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        // Null fallback for the context-to-Activity casts in kinds 2 and 5, so those casts give
        // null when the panel's context is not an Activity.
        Activity activity = null;
        // Loop counter used only by kind 0.
        int index = 0;
        switch (kind) {
            case 0:
                {
                    // Pushes each view's content below the tab header by setting its top padding
                    // to the header height and its side padding to the container gutter; the
                    // bottom padding is kept as it was.
                    BlurContainer container = (BlurContainer) this.target;
                    View[] views = (View[]) this.argument;
                    int height = container.getTabHeaderLayout().getHeight();
                    // A header that has not been laid out yet reports height 0, and then no
                    // padding is changed.
                    if (height > 0) {
                        int length = views.length;
                        for (; index < length; index++) {
                            View view = views[index];
                            int paddingX = container.getGutter();
                            view.setPadding(paddingX, height, paddingX, view.getPaddingBottom());
                        }
                    }
                    return MediaHelper.UNIT;
                }
            case 1:
                {
                    // Puts the given text into the search box, moves the caret to its end and
                    // hides the keyboard. The input field is read again before each step, and a
                    // null field ends the branch with an exception.
                    SearchController controller = (SearchController) this.target;
                    String text = (String) this.argument;
                    View input = (EditText) controller.input;
                    if (input == null) {
                        UtilsKt.throwUninitialized("input");
                        throw null;
                    }
                    input.requestFocus();
                    TextView input1 = (EditText) controller.input;
                    if (input1 == null) {
                        UtilsKt.throwUninitialized("input");
                        throw null;
                    }
                    input1.setText(text);
                    EditText input2 = (EditText) controller.input;
                    if (input2 == null) {
                        UtilsKt.throwUninitialized("input");
                        throw null;
                    }
                    // Caret goes to the text length; for example, after setting "abc" the
                    // selection is 3, so further typing appends.
                    input2.setSelection(input2.length());
                    controller.hideKeyboard();
                    break;
                }
            case 2:
                {
                    // Removes the installed decoder library, or starts downloading it
                    Flag flag = (Flag) this.target;
                    FfmpegLoader INSTANCE = FfmpegLoader.INSTANCE;
                    SettingsPanel2 panel = (SettingsPanel2) this.argument;
                    // Acts only while the flag is false. The download path sets the flag to true
                    // before it starts, so further invokes skip both paths until something clears
                    // the flag.
                    if (!flag.value) {
                        Context context = panel.getContext();
                        UtilsKt.checkNotNullParam("getContext(...)", context);
                        // With the library already present, the click removes it: the file is
                        // deleted, forced software decoding is turned off if it was on, and the
                        // panel's refresh callbacks run again.
                        if (FfmpegLoader.isInstalled(context)) {
                            Context context1 = panel.getContext();
                            UtilsKt.checkNotNullParam("getContext(...)", context1);
                            FfmpegLoader.libraryFile(context1).delete();
                            AppPrefs INSTANCE1 = AppPrefs.INSTANCE;
                            if (AppPrefs.isForceSoftwareDecode()) {
                                AppPrefs.putBoolPref("force_software_video_decode_enabled", false);
                            }
                            panel.runRefreshCallbacks();
                        } else {
                            // Marks the download as in progress before the worker thread exists.
                            flag.value = true;
                            Context context1 = panel.getContext();
                            // activity1 stays null when the panel's context is not an Activity,
                            // and DispatchTask receives it as it is.
                            Activity activity1 = context1 instanceof Activity ? (Activity) context1 : activity;
                            // The progress banner is created on first use and kept in
                            // pendingSection, so later downloads reuse one banner instead of
                            // adding more views; bringToFront keeps it above the panel's other
                            // children.
                            BannerView banner = panel.pendingSection;
                            if (banner == null) {
                                Context context2 = panel.getContext();
                                UtilsKt.checkNotNullParam("getContext(...)", context2);
                                banner = new BannerView(context2);
                                panel.pendingSection = banner;
                                Context context3 = panel.getContext();
                                UtilsKt.checkNotNullParam("getContext(...)", context3);
                                panel.addView(banner, Assertions.defaultLayoutParams(context3));
                                banner.bringToFront();
                            }
                            String string = panel.getContext().getString(R.string.settings_sw_video_downloading);
                            UtilsKt.checkNotNullParam("getString(...)", string);
                            banner.showText(string);
                            // Mutable int starting at -1, shared with the worker together with the
                            // banner.
                            MutableInt mutable = new MutableInt();
                            mutable.value = -1;
                            DispatchTask task = new DispatchTask(panel, flag, activity1, mutable, banner);
                            // The download runs on a plain background thread, so this method
                            // returns at once.
                            new Thread(task).start();
                        }
                    }
                    return MediaHelper.UNIT;
                }
            case 3:
                {
                    // Replaces the view's text with the decoder status computed from the panel.
                    TextView view = (TextView) this.target;
                    FfmpegLoader INSTANCE = FfmpegLoader.INSTANCE;
                    view.setText(SettingsPanel2.getVideoDecoderStatus((SettingsPanel2) this.argument));
                    break;
                }
            case 4:
                ((SettingsPanel2) this.target).popup = (OverlayDismisser) this.argument;
                break;
            case 5:
                {
                    // Builds a dialog that lists the plugin's cloud keyword, regex and mid sources
                    // and shows it as an overlay. Nothing is shown when the panel's context is not
                    // an Activity.
                    SettingsPanel2 panel = (SettingsPanel2) this.target;
                    DanmakuBlockPlugin plugin = (DanmakuBlockPlugin) this.argument;
                    Context context = panel.getContext();
                    Activity activity1 = context instanceof Activity ? (Activity) context : activity;
                    if (activity1 != null) {
                        // Focused view captured before the overlay opens; it is handed to the
                        // ViewRunnable passed to showOverlay.
                        View view = panel.findFocus();
                        // Filled with the dismisser only after showOverlay returns. The OK
                        // button's click and key handlers read the dismisser through this holder,
                        // because it does not exist yet when they are attached.
                        ValueHolder holder = new ValueHolder();
                        Object keywords = plugin.cloudKeywordSources;
                        Object regexes = plugin.cloudRegexSources;
                        Object mids = plugin.cloudMidSources;
                        // Running sums give the count shown in the title; for example, 3 keywords,
                        // 2 regexes and 5 mids give totalCount 10.
                        int keywordCount = ((List) keywords).size();
                        int regexCount = ((List) regexes).size() + keywordCount;
                        int totalCount = ((List) mids).size() + regexCount;
                        Context context1 = panel.getContext();
                        LinearLayout layout = new LinearLayout(context1);
                        layout.setOrientation(1);
                        layout.setClickable(true);
                        GradientDrawable drawable = new GradientDrawable();
                        AppPrefs INSTANCE = AppPrefs.INSTANCE;
                        // The background is opaque white in the light theme and a dark colour
                        // otherwise, with corners of 12 dp.
                        drawable.setColor(AppPrefs.isLightTheme() ? -1 : -14737633);
                        drawable.setCornerRadius(panel.density * 12.0F);
                        layout.setBackground(drawable);
                        // 20 dp of padding is converted with the panel density; for example,
                        // density 2.0 gives 40 px.
                        int padding = (int) (20 * panel.density);
                        layout.setPadding(padding, padding, padding, padding);
                        Context context2 = panel.getContext();
                        TextView titleText = new TextView(context2);
                        titleText.setText(titleText.getContext()
                                .getString(R.string.settings_plugin_dm_cloud_rules_title, Integer.valueOf(totalCount)));
                        titleText.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                        // The title size is 20 sp times the app font scale; for example, a scale
                        // of 1.2 gives 24 sp.
                        double d = 20.0F;
                        double d1 = AppPrefs.appFontScale();
                        Double.isNaN(d);
                        ViewUtils.setTextSizeSp((float) (d * d1), titleText);
                        titleText.setTypeface(Typeface.DEFAULT_BOLD);
                        float f = 12;
                        titleText.setPadding(0, 0, 0, (int) (panel.density * f));
                        layout.addView(titleText);
                        Context context3 = panel.getContext();
                        LinearLayout sections = new LinearLayout(context3);
                        sections.setOrientation(1);
                        String string = panel.getContext().getString(R.string.settings_plugin_dm_cloud_section_keywords);
                        UtilsKt.checkNotNullParam("getString(...)", string);
                        // Each addSection call appends one titled section for its list to
                        // sections, in keyword, regex, mid order.
                        SettingsPanel2.addSection(sections, panel, string, (List) keywords);
                        String string1 = panel.getContext().getString(R.string.settings_plugin_dm_cloud_section_regex);
                        UtilsKt.checkNotNullParam("getString(...)", string1);
                        SettingsPanel2.addSection(sections, panel, string1, (List) regexes);
                        String string2 = panel.getContext().getString(R.string.settings_plugin_dm_cloud_section_mids);
                        UtilsKt.checkNotNullParam("getString(...)", string2);
                        SettingsPanel2.addSection(sections, panel, string2, (List) mids);
                        Context context4 = panel.getContext();
                        ScrollView scroll = new ScrollView(context4);
                        // Made focusable so that it can take focus and receive key events for its
                        // KeyNavListener.
                        scroll.setFocusable(true);
                        scroll.setFocusableInTouchMode(true);
                        scroll.setVerticalScrollBarEnabled(true);
                        scroll.addView(sections, new ViewGroup.LayoutParams(-1, -2));
                        scroll.setOnKeyListener(new KeyNavListener(scroll, panel, 12));
                        // Height 0 with weight 1 lets the scroll area take the space left between
                        // the title and the button inside the fixed-size overlay.
                        layout.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
                        Context context5 = panel.getContext();
                        TextView okView = new TextView(context5);
                        // setTextAndCheck sets the OK label, and its boolean result picks between
                        // two text colours.
                        okView.setTextColor(UiHelper.setTextAndCheck(R.string.common_ok, okView) ? -1728053248 : -905969665);
                        double d2 = 18.0F;
                        double d3 = AppPrefs.appFontScale();
                        Double.isNaN(d2);
                        ViewUtils.setTextSizeSp((float) (d3 * d2), okView);
                        okView.setGravity(Gravity.CENTER);
                        int okPadding = (int) (10 * panel.density);
                        okView.setPadding(okPadding, okPadding, okPadding, okPadding);
                        ViewUtils.styleButton(okView);
                        GradientDrawable drawable1 = new GradientDrawable();
                        DrawableUtils.applyRounded(panel.density, 8.0F, drawable1, 0);
                        okView.setBackground(drawable1);
                        okView.setOnFocusChangeListener(new FocusStyleListener2(21, okView));
                        // Both handlers get the holder rather than the dismisser, which is still
                        // unset at this point.
                        okView.setOnClickListener(new HostClickListener(holder, 3));
                        okView.setOnKeyListener(new KeyHandler3(holder, 1));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        // 8388613 is Gravity.END, which aligns the button to the trailing edge.
                        params.gravity = 8388613;
                        params.topMargin = (int) (f * panel.density);
                        layout.addView(okView, params);
                        LinkedHashSet pending = OverlayDismisser.pendingSessions;
                        float density = panel.density;
                        // Shown as a 480 by 440 dp overlay centred in the activity, since 17 is
                        // Gravity.CENTER.
                        OverlayDismisser dismisser = MediaHelper2.showOverlay(activity1, layout,
                                new FrameLayout.LayoutParams((int) (480 * density), (int) (440 * density), 17), 0.0F, false, null,
                                new ViewRunnable(panel, view, 3), null, 312);
                        // The same dismisser goes into the holder, for the OK button, and onto the
                        // panel as its current popup.
                        holder.value = dismisser;
                        panel.popup = dismisser;
                        View focusTarget = dismisser.target;
                        // Focus moves to the OK button through a posted runnable, so the move runs
                        // after the current message. When the overlay has no target view, this
                        // step is skipped.
                        if (focusTarget != null) {
                            focusTarget.post(new FocusRunnable3(13, okView));
                        }
                    }
                    return MediaHelper.UNIT;
                }
            case 6:
                {
                    // Deletes the dumped filter files and reports how many were removed
                    View target = (SettingsPanel2) this.target;
                    ValueTransform transform = (ValueTransform) this.argument;
                    Context context = target.getContext();
                    UtilsKt.checkNotNullParam("getContext(...)", context);
                    File cacheDir = context.getCacheDir();
                    // listFiles returns null when the directory is missing or cannot be listed,
                    // and that counts as zero cleared.
                    File[] files = new File(cacheDir, "danmaku_filter_dumps").listFiles();
                    int cleared;
                    if (files == null) {
                        cleared = 0;
                    } else {
                        cleared = 0;
                        for (File file : files) {
                            // Subdirectories are skipped and failed deletions are not counted; for
                            // example, 4 files with one that fails to delete report 3.
                            if (file.isFile() && file.delete()) {
                                cleared++;
                            }
                        }
                    }
                    Toast.makeText(target.getContext(),
                            target.getContext()
                            .getString(R.string.settings_plugin_dm_quality_dump_cleared, Integer.valueOf(cleared)), Toast.LENGTH_SHORT).show();
                    // The transform is invoked with null only after the toast has been shown.
                    transform.invoke(null);
                    break;
                }
            case 7:
                {
                    // Dismisses the overlay stored in the holder and then calls the writer with an
                    // empty string; an empty holder throws before anything is dismissed.
                    ValueHolder holder = (ValueHolder) this.target;
                    PrefWriter writer = (PrefWriter) this.argument;
                    Object value = holder.value;
                    if (value == null) {
                        UtilsKt.throwUninitialized("host");
                        throw null;
                    }
                    OverlayDismisser dismisser = (OverlayDismisser) value;
                    LinkedHashSet pending = OverlayDismisser.pendingSessions;
                    dismisser.dismiss(true);
                    writer.invoke("");
                    break;
                }
            case 8:
                {
                    BlurContainer container = (BlurContainer) this.target;
                    ValueHolder holder = (ValueHolder) this.argument;
                    // With an empty focusRing, the container only clears focus; otherwise the
                    // overlay in the holder is dismissed, and an empty holder throws.
                    if (container.focusRing.isEmpty()) {
                        container.clearFocus();
                    } else {
                        Object value = holder.value;
                        if (value == null) {
                            UtilsKt.throwUninitialized("host");
                            throw null;
                        }
                        OverlayDismisser dismisser = (OverlayDismisser) value;
                        LinkedHashSet pending = OverlayDismisser.pendingSessions;
                        dismisser.dismiss(true);
                    }
                    return MediaHelper.UNIT;
                }
            case 9:
                {
                    UpSpaceActivity activity2 = (UpSpaceActivity) this.target;
                    SavedItem item = (SavedItem) this.argument;
                    // Returns toList over savedItems only while the activity is in saved-videos
                    // mode and showing this same folder; otherwise it returns an empty list.
                    return activity2.listMode == ListMode.SAVED_VIDEOS && UtilsKt.areEqual(activity2.currentSavedFolder, item)
                            ? CollectionsKt.toList(activity2.savedItems) : EmptyList.INSTANCE;
                }
            case 10:
                {
                    UpSpaceActivity activity2 = (UpSpaceActivity) this.target;
                    ScreenGridView selection = (ScreenGridView) this.argument;
                    int defaultFlag = UpSpaceActivity.defaultFlag;
                    // Once the video list is ready, selects the position just past the last video
                    // (20 items select position 20), then posts an UpSpaceTask on the filter
                    // header if there is one.
                    if (activity2.isVideoListReady()) {
                        selection.setSelectedPosition(activity2.videoItems.size());
                        View filter = activity2.filterHeader;
                        if (filter != null) {
                            filter.post(new UpSpaceTask(activity2, 3));
                        }
                    }
                    return MediaHelper.UNIT;
                }
            case 11:
                {
                    BiliSpaceSearch search = (BiliSpaceSearch) this.target;
                    String text = (String) this.argument;
                    // Appends rather than replaces; for example, keyword "ab" plus "c" sets "abc".
                    search.setKeyword(search.keyword + text);
                    break;
                }
            case 12:
                {
                    // Requests the tag list for the video and returns the parsed tags. The cid
                    // comes from info when it is given, and from the activity's selected cid
                    // otherwise.
                    VideoDetailActivity activity2 = (VideoDetailActivity) this.target;
                    VideoInfo info = (VideoInfo) this.argument;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    BilibiliApi INSTANCE = BilibiliApi.INSTANCE;
                    String bvid = activity2.bvid;
                    long cid;
                    if (info != null) {
                        cid = info.cid;
                    } else {
                        cid = activity2.selectedCid;
                    }
                    Object result = EmptyList.INSTANCE;
                    UtilsKt.checkParameterIsNotNull("bvid", bvid);
                    try {
                        Log.w("BilibiliApi", "getVideoTags source=web transport=http bvid=" + bvid + " cid=" + cid);
                        String s = BilibiliApi.httpGet(10000,
                                "https://api.bilibili.com/x/web-interface/view/detail/tag?bvid=" + bvid + "&cid=" + cid,
                                HttpHeaders.build(true, false));
                        // A null body, a nonzero code, a missing data array or any exception
                        // leaves the result as EmptyList; exceptions are logged and not rethrown.
                        if (s != null) {
                            JSONObject object = new JSONObject(s);
                            if (object.optInt("code") == 0) {
                                JSONArray array = object.optJSONArray("data");
                                if (array != null) {
                                    result = BilibiliApi.parseTags(array);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("BilibiliApi", "getVideoTags error", e);
                    }
                    return result;
                }
            case 13:
                {
                    FocusTarget focusTarget = (FocusTarget) this.target;
                    SwitchTask task = (SwitchTask) this.argument;
                    int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
                    // Flips the checked flag before running the task, so the task sees the new
                    // state.
                    focusTarget.checked ^= true;
                    task.invoke();
                    break;
                }
            default:
                ((WatchStatsView) this.target).populateItems((CommentGroup) ((List) this.argument).get(0));
                break;
        }
        return MediaHelper.UNIT;
    }

    /**
     * Fixes the branch to 3, which refreshes a text view with the decoder status.
     */
    public DanmakuTask(TextView target, SettingsPanel2 argument) {
        kind = 3;
        FfmpegLoader INSTANCE = FfmpegLoader.INSTANCE;
        this.target = target;
        this.argument = argument;
    }

    /**
     * General constructor: the caller must give a kind whose branch casts to the types of target
     * and argument.
     */
    public DanmakuTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
