/*
 * Bundles an integer selector with three untyped operands so that one Action object can carry any
 * of seventeen deferred tasks; invoke switches on the selector and casts receiver, peer and target
 * to whatever types that branch expects. The constructors only store values, so nothing runs until
 * invoke is called, and a selector paired with the wrong operand types fails there with a
 * ClassCastException. Branches range from toggling an entry in a shared enabled map and building
 * overlays or settings headings to paging season archive publish dates and handing them to a
 * detail screen's handler. Every branch returns the shared MediaHelper.UNIT value.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionTask implements Action {
    /**
     * Chooses the branch of invoke; the meaning and runtime type of receiver, peer and target
     * depend entirely on this value.
     */
    public final int selector;
    public final Object receiver;
    public final Object peer;
    public final Object target;

    /**
     * Fixes the selector at 5, so these operands are read by the subtitle reset branch, which
     * treats the item source as a list supplier.
     */
    public ActionTask(SubtitleView subtitleView, NativePlayerActivity nativePlayerActivity, ItemSource itemSource) {
        this.selector = 5;
        this.receiver = subtitleView;
        this.peer = nativePlayerActivity;
        this.target = (ActionCallback3) itemSource;
    }

    @Override
    public final Object invoke() {
        // Starts as the new state "enabled" and is flipped to false only when the current entry is
        // already enabled, so z ends up as the negation of the stored value.
        boolean z = true;
        int i3 = this.selector;
        Object obj = MediaHelper.UNIT;
        switch (i3) {
            case 0:
                ScreenAdapter screenAdapter = (ScreenAdapter) this.receiver;
                SettingRow settingRow = (SettingRow) this.peer;
                TextView textView = (TextView) this.target;
                Map map = screenAdapter.enabledById;
                Object obj2 = settingRow.item;
                Boolean enabled = (Boolean) map.get((PlatformAdapter) obj2);
                // A missing map entry counts as disabled, so the first activation of an unseen
                // item stores true.
                boolean zBooleanValue = enabled != null && enabled.booleanValue();
                Map map2 = screenAdapter.enabledById;
                if (zBooleanValue) {
                    z = false;
                }
                map2.put((PlatformAdapter) obj2, Boolean.valueOf(z));
                textView.setText(z ? "☑" : "☐");
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // The enabled mark uses the theme color, darkened under the light theme; the
                // disabled mark uses one of two fixed colors depending on the theme.
                textView.setTextColor(z ? AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor() : AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                return MediaHelper.UNIT;
            case 1:
                // Same toggle as branch 0 on the same enabledById map; the two selectors run
                // identical steps.
                ScreenAdapter settingRowAlt = (ScreenAdapter) this.receiver;
                SettingRow settingRow2 = (SettingRow) this.peer;
                TextView textView2 = (TextView) this.target;
                Map map3 = settingRowAlt.enabledById;
                Object obj3 = settingRow2.item;
                Boolean enabled2 = (Boolean) map3.get((PlatformAdapter) obj3);
                boolean zBooleanValue2 = enabled2 != null && enabled2.booleanValue();
                Map map4 = settingRowAlt.enabledById;
                if (zBooleanValue2) {
                    z = false;
                }
                map4.put((PlatformAdapter) obj3, Boolean.valueOf(z));
                textView2.setText(z ? "☑" : "☐");
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                textView2.setTextColor(z ? AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor() : AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                return MediaHelper.UNIT;
            case 2:
                EditText editText = (EditText) this.receiver;
                ValueHolder valueHolder2 = (ValueHolder) this.peer;
                GroupPickerPanel groupPickerPanel = (GroupPickerPanel) this.target;
                Editable text = editText.getText();
                String strD = "";
                String obj4;
                // A null Editable and a null toString both fall through to the empty default, and
                // surrounding whitespace is trimmed, so input of only spaces counts as empty.
                String string = (text == null || (obj4 = text.toString()) == null) ? null : StringUtils2.trim(obj4).toString();
                if (string != null) {
                    strD = string;
                }
                // Empty input leaves the overlay open and starts no work.
                if (strD.length() == 0) {
                    return obj;
                }
                Object obj5 = valueHolder2.value;
                // The holder must have been filled with the overlay before this runs; otherwise
                // throwUninitialized raises an error naming inputHost.
                if (obj5 == null) {
                    UtilsKt.throwUninitialized("inputHost");
                    throw null;
                }
                ((OverlayDismisser) obj5).dismiss(true);
                // The overlay is dismissed first, then the trimmed text is handed to a new
                // background thread, so the UI thread does not wait on that work.
                new Thread(new TaskRunner(strD, groupPickerPanel, 26)).start();
                return obj;
            case 3:
                ValueTransform valueTransform = (ValueTransform) this.receiver;
                List list = (List) this.peer;
                View view = (View) this.target;
                if (valueTransform != null) {
                    int iIndexOf = list.indexOf(view);
                    // indexOf returns -1 when the view is absent from the list; that case maps to
                    // index 0 rather than passing a negative index.
                    valueTransform.invoke(iIndexOf >= 0 ? iIndexOf : 0);
                }
                return obj;
            case 4:
                Page page2 = (Page) this.receiver;
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                // Quality is switched only when the chosen page differs from the current one,
                // keeping the current quality value and using the new page's codec name; the
                // comment panel is reset in both cases.
                if (page2 != ((Page) this.peer)) {
                    nativePlayerActivity.switchQuality(nativePlayerActivity.currentQuality, page2.codecName);
                }
                CommentPanel playerPartsCoordinator = nativePlayerActivity.commentPanel;
                if (playerPartsCoordinator != null) {
                    playerPartsCoordinator.reset();
                }
                return obj;
            case 5:
                SubtitleView subtitleView = (SubtitleView) this.receiver;
                NativePlayerActivity nativePlayerActivity2 = (NativePlayerActivity) this.peer;
                ActionCallback3 actionCallback3 = (ActionCallback3) this.target;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // Clears the selection, the loaded lines and the line position before
                // applyVisibility, so the view hides with no stale subtitle state.
                subtitleView.selectedIndex = -1;
                subtitleView.lines = EmptyList.INSTANCE;
                subtitleView.lineIndex = 0;
                subtitleView.visible = false;
                subtitleView.applyVisibility();
                // navigateBack runs before setItems, so the panel's item list is replaced after it
                // has returned to its previous level; the list is fetched from the item source at
                // this moment, not when the task was built.
                CommentPanel playerPartsCoordinator2 = nativePlayerActivity2.commentPanel;
                if (playerPartsCoordinator2 != null) {
                    playerPartsCoordinator2.navigateBack();
                }
                CommentPanel playerPartsCoordinator3 = nativePlayerActivity2.commentPanel;
                if (playerPartsCoordinator3 != null) {
                    playerPartsCoordinator3.setItems((List) ((ItemSource) actionCallback3).invoke());
                }
                return obj;
            case 6:
                Activity activity = (Activity) this.receiver;
                SettingsValueSupplier settingsValueSupplier = (SettingsValueSupplier) this.peer;
                ValueHolder valueHolder3 = (ValueHolder) this.target;
                ActionDispatcher2 actionDispatcher2 = new ActionDispatcher2(settingsValueSupplier, valueHolder3, 18);
                int screenWidthPx = AppContextHolder.screenWidthPx;
                // AppContextHolder.screenWidthPx must be set by an earlier init call. This check comes
                // before any view is built.
                if (screenWidthPx <= 0) {
                    throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                }
                // Scale relative to a 960-pixel-wide reference: a 1920-pixel screen gives f = 2,
                // so the stroke is 4 px and the padding 64 px horizontally and 56 px vertically.
                float f = screenWidthPx / 960.0f;
                AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                int iDarkenColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(1);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setFocusable(true);
                linearLayout.setFocusableInTouchMode(true);
                GradientDrawable gradientDrawable = new GradientDrawable();
                DrawableUtils.applyRoundRect(gradientDrawable, AppPrefs.isLightTheme() ? -1 : -14737633, f, 12.0f);
                gradientDrawable.setStroke((int) (2 * f), iDarkenColor);
                linearLayout.setBackground(gradientDrawable);
                int i4 = (int) (32 * f);
                int i5 = (int) (f * 28);
                linearLayout.setPadding(i4, i5, i4, i5);
                TextView textView3 = new TextView(activity);
                textView3.setText(activity.getString(R.string.key_settings_learn_prompt));
                AppPrefs appPrefs4 = AppPrefs.INSTANCE;
                textView3.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
                double d = 20.0f;
                double dAppFontScale = AppPrefs.appFontScale();
                Double.isNaN(d);
                ViewUtils.setTextSizeSp((float) (d * dAppFontScale), textView3);
                textView3.setGravity(Gravity.CENTER);
                linearLayout.addView(textView3);
                // The holder is created empty and given to the key listener before the overlay
                // exists; it is filled right after showOverlay returns, so the listener can reach
                // the overlay once keys arrive.
                ValueHolder valueHolder4 = new ValueHolder();
                linearLayout.setOnKeyListener(new KeySettingsListener(textView3, activity, iDarkenColor, valueHolder4, actionDispatcher2));
                LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                OverlayDismisser overlayDismisserShowOverlay = MediaHelper2.showOverlay(activity, linearLayout, new FrameLayout.LayoutParams(-2, -2, 17), 0.0f, false, null, null, null, 504);
                valueHolder4.value = overlayDismisserShowOverlay;
                View view2 = overlayDismisserShowOverlay.target;
                if (view2 != null) {
                    // Posting defers this action through the overlay view's message queue, so it
                    // runs after the current call has attached the layout instead of immediately.
                    view2.post(new ViewActionTask2(linearLayout, 2));
                }
                return obj;
            case 7:
                ((BlurContainer) this.receiver).showHistoryDeletePopup((String) this.peer, (TextView) this.target);
                return obj;
            case 8:
                Set set = (Set) this.receiver;
                Set set2 = (Set) this.peer;
                ValueHolder valueHolder5 = (ValueHolder) this.target;
                AppPrefs appPrefs5 = AppPrefs.INSTANCE;
                Set set3 = AppPrefs.playerControlIds;
                // Controls whose state differs between the stored and the selected set
                Iterable iterablePlus = SetUtils.plus(SetUtils.minus(set3, set), SetUtils.minus(set, set3));
                ArrayList list2 = new ArrayList();
                // Of the changed ids, only those present in playerControlSet are kept, so ids
                // outside that set are never written to preferences.
                for (Object obj6 : iterablePlus) {
                    if (AppPrefs.playerControlSet.contains(((Number) obj6).intValue())) {
                        list2.add(obj6);
                    }
                }
                ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(list2, 10));
                int size = list2.size();
                int i6 = 0;
                while (i6 < size) {
                    Object obj7 = list2.get(i6);
                    i6++;
                    arrayList2.add(String.valueOf(((Number) obj7).intValue()));
                }
                // Saved as decimal strings; for example stored {1, 2} and selected {2, 3} give the
                // changed ids {1, 3}, written as "1" and "3" if both are known controls.
                AppPrefs.saveStringList("player_control_toggles", arrayList2);
                // The peer set is cleared and refilled with the selected ids in string form, so
                // after this it mirrors the selection exactly.
                set2.clear();
                ArrayList idStrings = new ArrayList(CollectionUtils.sizeOrDefault(set, 10));
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    idStrings.add(String.valueOf(((Number) it.next()).intValue()));
                }
                set2.addAll(idStrings);
                ItemSource itemSource = (ItemSource) valueHolder5.value;
                if (itemSource != null) {
                    // An optional follow-up callback read from the holder at run time; when the
                    // holder is empty nothing else happens.
                    itemSource.invoke();
                }
                return obj;
            case 9:
                ((TextView) this.target).setText((CharSequence) ((ValueTransform) this.receiver).invoke(((ItemSource) this.peer).invoke()));
                return obj;
            case 10:
                ValueHolder valueHolder6 = (ValueHolder) this.receiver;
                SettingsPanel2 settingsPanel2 = (SettingsPanel2) this.peer;
                UpdateInfo2 updateInfo2 = (UpdateInfo2) this.target;
                Object obj8 = valueHolder6.value;
                // The popup holder must already contain its overlay; an empty holder raises an
                // error naming popupHost.
                if (obj8 == null) {
                    UtilsKt.throwUninitialized("popupHost");
                    throw null;
                }
                ((OverlayDismisser) obj8).dismiss(true);
                Handler handler = MainHandler.INSTANCE;
                Context context = settingsPanel2.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context);
                UtilsKt.checkParameterIsNotNull("info", updateInfo2);
                // MainHandler.active acts as a single-download guard: while a download is running,
                // further requests return without doing anything.
                if (MainHandler.active) {
                    return obj;
                }
                // The active flag and the reset status fields are set before the executor starts,
                // so a second request arriving meanwhile is already refused.
                MainHandler.active = true;
                MainHandler.finished = false;
                MainHandler.cancelled.set(false);
                MainHandler.reset(context);
                String string2 = context.getString(R.string.download_connecting);
                UtilsKt.checkNotNullParam("getString(...)", string2);
                MainHandler.showStatus(string2);
                // A fresh single-thread executor runs the one download task; shutdown does not
                // cancel the already submitted task, it only lets the thread end once that task
                // finishes.
                ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
                downloadExecutor.execute(new TaskRunner(updateInfo2, context, 15));
                downloadExecutor.shutdown();
                return obj;
            case 11:
                SettingsPanel settingsPanel = (SettingsPanel) this.receiver;
                SettingsPanel2 settingsPanel22 = (SettingsPanel2) this.peer;
                String str = (String) this.target;
                ViewGroup viewGroup = settingsPanel.container;
                // A divider line is added only when the container already has children, so the
                // first section gets no leading separator.
                if (viewGroup.getChildCount() > 0) {
                    Context context2 = settingsPanel22.getContext();
                    float f2 = settingsPanel22.density;
                    View view3 = new View(context2);
                    AppPrefs appPrefs6 = AppPrefs.INSTANCE;
                    view3.setBackgroundColor(AppPrefs.isLightTheme() ? 335544320 : 452984831);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (1 * f2));
                    layoutParams.topMargin = (int) (f2 * 8);
                    viewGroup.addView(view3, layoutParams);
                }
                // An empty title adds no heading view; only the divider logic above applies.
                if (str.length() > 0) {
                    Context context3 = settingsPanel22.getContext();
                    TextView textView4 = new TextView(context3);
                    textView4.setText(str);
                    AppPrefs appPrefs7 = AppPrefs.INSTANCE;
                    textView4.setTextColor(AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor());
                    double d2 = 18.0f;
                    double dAppFontScale2 = AppPrefs.appFontScale();
                    Double.isNaN(d2);
                    ViewUtils.setTextSizeSp((float) (d2 * dAppFontScale2), textView4);
                    textView4.setTypeface(Typeface.DEFAULT_BOLD);
                    float f3 = settingsPanel22.density;
                    textView4.setPadding((int) (f3 * 10), (int) (f3 * 12), 0, (int) (f3 * 8));
                    viewGroup.addView(textView4);
                }
                return obj;
            case 12:
                UiCallback uiCallback = (UiCallback) this.receiver;
                int iIntValue = ((Number) ((ValueTransform) this.peer).invoke(((ItemSource) this.target).invoke())).intValue();
                // Negative results from the transform are clamped to 0 before the callback sees
                // them.
                uiCallback.invoke(iIntValue < 0 ? 0 : iIntValue);
                return obj;
            case 13:
                UiCallback uiCallback2 = (UiCallback) this.receiver;
                ItemSource itemSource2 = (ItemSource) this.peer;
                List list3 = (List) this.target;
                // The supplied index is limited to the list's valid range, 0 through size - 1.
                uiCallback2.invoke(UtilsKt.coerceInInt(((Number) itemSource2.invoke()).intValue(), 0, list3.size() - 1));
                return obj;
            case 14:
                ((ViewActionHandler) this.receiver).invoke(((ValueTransform) this.peer).invoke(((ItemSource) this.target).invoke()));
                return obj;
            case 15:
                ActionDispatcher.dispatch((Flag) this.receiver, (ValueHolder) this.peer, (MainActivityAction) this.target);
                return obj;
            default:
                VideoInfo videoInfo = (VideoInfo) this.receiver;
                UgcSeason ugcSeason = (UgcSeason) this.peer;
                VideoDetailActivity videoDetailActivity = (VideoDetailActivity) this.target;
                int i7 = VideoDetailActivity.DEFAULT_POSITION;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                long j = videoInfo.ownerMid;
                long j2 = ugcSeason.seasonId;
                AppPrefs appPrefs8 = AppPrefs.INSTANCE;
                Map pubdateMap;
                // The lookup is skipped, leaving an empty map, when the app API is disabled or
                // either id is not positive.
                if (!AppPrefs.isAppApiEnabled() || j <= 0 || j2 <= 0) {
                    pubdateMap = EmptyMaps.INSTANCE;
                } else {
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    pubdateMap = linkedHashMap;
                    int i8 = 1;
                    int i9 = 0;
                    // Keep paging while the API reports more pages and new entries arrive
                    while (true) {
                        // i8 is the page number, starting at 1; i9 counts the pages that returned
                        // a response.
                        JSONObject seasonArchives = BilibiliApi.getSeasonArchives(i8, j, j2);
                        if (seasonArchives != null) {
                            i9++;
                            JSONArray jSONArrayOptJSONArray = seasonArchives.optJSONArray("archives");
                            if (jSONArrayOptJSONArray == null) {
                                jSONArrayOptJSONArray = new JSONArray();
                            }
                            int size2 = linkedHashMap.size();
                            int length = jSONArrayOptJSONArray.length();
                            for (int i10 = 0; i10 < length; i10++) {
                                JSONObject jSONObjectOptJSONObject = jSONArrayOptJSONArray.optJSONObject(i10);
                                if (jSONObjectOptJSONObject != null) {
                                    long jOptLong = jSONObjectOptJSONObject.optLong("aid", 0L);
                                    long jOptLong2 = jSONObjectOptJSONObject.optLong("pubdate", 0L);
                                    // Entries missing a positive aid or pubdate are dropped; a
                                    // repeated aid overwrites its earlier date, keeping the first
                                    // insertion position.
                                    if (jOptLong > 0 && jOptLong2 > 0) {
                                        linkedHashMap.put(Long.valueOf(jOptLong), Long.valueOf(jOptLong2));
                                    }
                                }
                            }
                            // Another page is fetched only when the response claims more pages and
                            // this page added new aids; for example, a page that only repeats
                            // known aids leaves the size unchanged and ends the loop, as does a
                            // null response.
                            if (seasonArchives.optBoolean("has_more", false) && linkedHashMap.size() != size2) {
                                i8++;
                                continue;
                            }
                        }
                        // Logged once the loop ends, whether by a null response, no more pages, or
                        // a page with no new dates.
                        Log.w("BilibiliApi", "getSeasonArchivePubdates source=app transport=http seasonId=" + j2 + " pages=" + i9 + " dates=" + linkedHashMap.size());
                        break;
                    }
                }
                // Results are posted to the activity's main handler only when at least one date
                // was found, so an empty lookup changes nothing on screen.
                if (!pubdateMap.isEmpty()) {
                    videoDetailActivity.mainHandler.post(new TaskRunnable2(videoDetailActivity, pubdateMap, ugcSeason, 17));
                }
                return obj;
        }
    }

    /**
     * Fixes the selector at 9: the text view shows the transform applied to the item source's
     * value.
     */
    public ActionTask(TextView textView, ValueTransform valueTransform, ItemSource itemSource) {
        this.selector = 9;
        this.target = textView;
        this.receiver = valueTransform;
        this.peer = itemSource;
    }

    /**
     * General form; the caller supplies the selector and must pass operands whose types match that
     * branch of invoke.
     */
    public ActionTask(Object receiver, Object commandAction, Object activityHost, int force) {
        this.selector = force;
        this.receiver = receiver;
        this.peer = commandAction;
        this.target = activityHost;
    }
}
