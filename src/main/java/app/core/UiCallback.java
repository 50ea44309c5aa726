/*
 * A single callback class whose invoke branches on kind to run one small UI reaction: dismissing
 * overlays, reporting download progress, pruning a following list, saving cover thumbnails,
 * changing language, launching backups, adding danmaku regex filters, toggling CDN hosts, stepping
 * episodes or switching detail tabs. Three untyped slots, primary, secondary and tertiary, carry
 * the objects each kind needs and are cast inside its branch, so a constructor must fill them with
 * the types that branch expects or invoke throws ClassCastException. Every branch returns
 * MediaHelper.UNIT.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class UiCallback implements ValueTransform {
    /**
     * Selects the branch in invoke; any value outside 0 to 15 runs the default staff-tab branch.
     */
    public final int kind;
    public final Object primary, secondary, tertiary;

    // kind = 2
    public UiCallback(ValueHolder param1, MirrorSelectionFunction mirrorSelectionFunction, FolderInfo folderInfo) {
        kind = 2;
        primary = param1;
        secondary = mirrorSelectionFunction;
        tertiary = folderInfo;
    }

    /**
     * General constructor; the argument order is secondary, primary, tertiary, then kind, which
     * differs from the order of the fields.
     */
    public UiCallback(Object secondary, Object primary, Object tertiary, int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
        this.tertiary = tertiary;
    }

    // kind == 10
    public UiCallback(List coverCallback, ValueTransform urlRequest, ValueHolder bitmapHolder) {
        kind = 10;
        secondary = coverCallback;
        tertiary = urlRequest;
        primary = bitmapHolder;
    }

    // kind == 12
    public UiCallback(List episodes, MutableInt currentIndex, TextView tempEpisodeList, ValueHolder loadData) {
        kind = 12;
        secondary = episodes;
        primary = currentIndex;
        tertiary = tempEpisodeList;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            // The Flag makes this run at most once: the first call sets it, dismisses the overlay
            // and runs the ItemSource, and later calls find it true and do nothing.
            case 0: {
                Flag shown = (Flag) secondary;
                if (!shown.value) {
                    shown.value = true;
                    ((OverlayDismisser) ((ValueHolder) primary).value).dismiss(true);
                    ((ItemSource) tertiary).invoke();
                }
                break;
            }
            case 1: {
                // progress is a fraction; 0.427 becomes (int) 42.7 = 42, which is passed to
                // coerceIn with bounds 0 and 100 before formatting.
                double progress = (Double) obj;
                Context context = (Context) secondary;
                CharSequence title = (CharSequence) ((ValueHolder) primary).value;
                // Fall back to the source name when the title is blank
                CharSequence label = StringUtils2.isBlank(title) ? ((UpdateInfo2) tertiary).downloadUrl : title;
                MainHandler.showMessage(context.getString(R.string.download_progress_source, label,
                        Integer.valueOf(UtilsKt.coerceIn((int) (progress * 100), 0, 100))));
                break;
            }
            case 2: {
                ((OverlayDismisser) ((ValueHolder) primary).value).dismiss(true);
                ((MirrorSelectionFunction) secondary).invoke(((FolderInfo) tertiary).folderId);
                break;
            }
            case 3: {
                List selected = (List) obj;
                Long selectedId = (Long) secondary;
                FollowingView view = (FollowingView) primary;
                // A null selectedId skips everything. A user is removed only when the view is
                // showing that group and the selection no longer holds it: for group 0 any
                // non-empty selection counts, and for other groups the selection must lack the
                // group id.
                if (selectedId != null) {
                    Long groupId = view.groupId;
                    if (groupId != null && groupId.longValue() == selectedId.longValue()
                            && (selectedId == 0 ? !selected.isEmpty() : !selected.contains(selectedId))) {
                        long targetMid = ((FollowingUser) tertiary).mid;
                        List list = view.users;
                        int size = list.size();
                        int i = 0;
                        // Linear search for the user's mid; i ends as -1 when the user is absent,
                        // and then nothing is removed.
                        while (true) {
                            if (i >= size) {
                                i = -1;
                                break;
                            }
                            Object item = list.get(i);
                            if (((FollowingUser) item).mid == targetMid) {
                                break;
                            }
                            i++;
                        }
                        if (i >= 0) {
                            view.users.remove(i);
                            UserListAdapter ua = view.feedAdapter;
                            if (i >= 0) {
                                if (i < ua.items.size()) {
                                    // The adapter's list is replaced with an edited copy rather
                                    // than changed in place.
                                    ArrayList newList = CollectionUtils.toMutableList(ua.items);
                                    newList.remove(i);
                                    ua.items = newList;
                                    // A header row shifts adapter positions by one, so removing
                                    // list index 2 notifies position 3 when hasHeader is set.
                                    int pos = i + (ua.hasHeader ? 1 : 0);
                                    ua.notifyItemRangeRemoved(pos, 1);
                                }
                            }
                            // The scroll is posted to the list's queue, so it runs later instead
                            // of inside this callback.
                            view.feedList.post(new ScrollRunnable2(view, i));
                        }
                    }
                }
                break;
            }
            case 4: {
                final Bitmap bitmap = (Bitmap) obj;
                // A null bitmap means there is no thumbnail, and the failure callback is posted to
                // the main thread.
                if (bitmap == null) {
                    final CallableTask onFail = new CallableTask(7, (CoverImageCallback) secondary);
                    new Handler(Looper.getMainLooper()).post(new ActionRunnable3(onFail, 2));
                } else {
                    // The worker handler is stored in the static Assertions.handler and created on
                    // first use, so later thumbnails reuse the same "LocalFavThumb" thread instead
                    // of starting another.
                    Handler handler = Assertions.handler;
                    if (handler == null) {
                        HandlerThread thread = new HandlerThread("LocalFavThumb");
                        thread.start();
                        handler = new Handler(thread.getLooper());
                        Assertions.handler = handler;
                    }
                    handler.post(new DeferredTask3(bitmap, (File) primary, (CoverImageCallback) secondary, (String) tertiary));
                }
                break;
            }
            case 5: {
                List bounds = (List) obj;
                ((FrameLayout) secondary).post(new DeferredTask3((FrameLayout) secondary, (ScrollView) primary, (NativeMainActivity) tertiary, bounds, 3));
                break;
            }
            case 6: {
                Integer which = (Integer) obj;
                List items = (List) secondary;
                // which indexes the list of language codes; nothing happens when the chosen code
                // equals the stored preference.
                String langCode = (String) items.get(which);
                String langPref = (String) primary;
                if (!UtilsKt.areEqual(langCode, langPref)) {
                    SettingsPanel2 panel = (SettingsPanel2) tertiary;
                    // The new code is written before the activity is recreated, and apply updates
                    // the in-memory preferences at once, so the recreated activity can read it.
                    panel.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("app_language", langCode).apply();
                    AppContextHolder.localContext = null;
                    // When the panel's context is not an Activity, the preference is still saved
                    // but nothing is recreated.
                    Activity activity = panel.getContext() instanceof Activity ? (Activity) panel.getContext() : null;
                    if (activity != null) {
                        activity.recreate();
                    }
                }
                break;
            }
            case 7: {
                List selected = (List) obj;
                // An empty selection does nothing; otherwise the work runs on a new thread that
                // gets a main-looper Handler for posting back and a background color read here on
                // the calling thread.
                if (!selected.isEmpty()) {
                    SettingsPanel2 panel = (SettingsPanel2) secondary;
                    BackupSource ctx = (BackupSource) tertiary;
                    NativeMainActivity activity = (NativeMainActivity) primary;
                    int bg = AppPrefs.mainBackgroundColor();
                    new Thread(new ActionRunnable6(selected, panel, ctx, new Handler(Looper.getMainLooper()), activity, bg)).start();
                }
                break;
            }
            case 8: {
                String pattern = (String) obj;
                DanmakuBlockPlugin plugin = (DanmakuBlockPlugin) secondary;
                SharedPreferences prefs = (SharedPreferences) primary;
                SettingsPanel2 panel = (SettingsPanel2) tertiary;
                String error = null;
                String trimmed = StringUtils2.trim(pattern).toString();
                // Blank input and patterns already in the list are ignored without a message.
                if (trimmed.length() != 0 && !plugin.config.regexPatterns.contains(trimmed)) {
                    try {
                        // Compiling first validates the pattern, so an invalid one is neither
                        // added nor saved; its exception message, or "Invalid regex" when there is
                        // none, is shown in a toast.
                        Pattern.compile(trimmed);
                        plugin.config.regexPatterns.add(trimmed);
                        plugin.saveConfig(prefs, plugin.config);
                    } catch (Exception e) {
                        String s = e.getMessage();
                        error = s != null ? s : "Invalid regex";
                    }
                }
                if (error != null) {
                    Toast.makeText(panel.getContext(),
                            panel.getContext().getString(R.string.settings_plugin_dm_regex_invalid, error),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 9: {
                // The trimmed text is read before the overlay is dismissed and is then passed to
                // the PrefWriter.
                String name = StringUtils2.trim(((EditText) secondary).getText().toString()).toString();
                ((OverlayDismisser) ((ValueHolder) primary).value).dismiss(true);
                ((PrefWriter) tertiary).invoke(name);
                break;
            }
            case 10: {
                // obj is used as an index into the list in secondary; only a non-null result
                // reaches the transform, but the ItemSource in primary runs in every case.
                Integer which = (Integer) CollectionUtils.getOrNull((Integer) obj,
                        (List) secondary);
                if (which != null) {
                    ((ValueTransform) tertiary).invoke(which);
                }
                ((ItemSource) ((ValueHolder) primary).value).invoke();
                break;
            }
            case 11: {
                boolean enabled = (Boolean) obj;
                CustomCdnPlugin plugin = (CustomCdnPlugin) secondary;
                SharedPreferences prefs = (SharedPreferences) primary;
                CdnConfig config = plugin.config;
                Set hosts;
                // Enabling removes the host from the set and disabling adds it. A new set is built
                // each time, so config.disabledHosts itself is never modified.
                if (enabled) {
                    hosts = SetOperationsKt.minusElement(config.disabledHosts, (String) tertiary);
                } else {
                    Set existing = config.disabledHosts;
                    // Sized for the existing hosts plus the one being added.
                    hosts = new LinkedHashSet<>(AppContextHolder.hashMapCapacity(existing.size() + 1));
                    hosts.addAll(existing);
                    hosts.add((String) tertiary);
                }
                plugin.saveConfig(prefs, CdnConfig.copy(config, null,
                        false, false, false, 0, 0, false, hosts, null, 383));
                break;
            }
            case 12: {
                int newIndex = ((Integer) obj).intValue();
                List episodes = (List) secondary;
                // maxIndex is size - 1, or 0 for an empty list, so coerceIn always gets ordered
                // bounds; with 5 episodes a request for 7 is given bounds 0 and 4.
                int maxIndex = Math.max(0, episodes.size() - 1);
                int safeIndex = UtilsKt.coerceIn(newIndex, 0, maxIndex);
                // The stored index and the label change only when the index actually differs.
                if (safeIndex != ((MutableInt) primary).value) {
                    ((MutableInt) primary).value = safeIndex;
                    // The range check covers an empty list, where index 0 has no episode and the
                    // label becomes an empty string.
                    CharSequence label = safeIndex >= 0 && safeIndex < episodes.size()
                            ? (CharSequence) episodes.get(safeIndex)
                            : "";
                    ((TextView) tertiary).setText(label);
                }
                break;
            }
            case 13: {
                Integer which = (Integer) obj;
                ((UiCallback) secondary).invoke(which);
                ((ValueTransform) primary).invoke(which);
                ((LinearLayout) tertiary).requestFocus();
                break;
            }
            case 14:
                // Kinds 14 and 15 hand their three slots to ActionDispatcher unchanged.
                ActionDispatcher.dispatchMainAction((Flag) secondary, (ValueHolder) primary, (MainActivityAction) tertiary);
                break;
            case 15:
                ActionDispatcher.dispatchFollow((Flag) secondary, (ValueHolder) primary, (FollowTask) tertiary);
                break;
            default: {
                // Any other kind switches the detail activity to the staff section and shows the
                // given staff member.
                VideoDetailActivity activity = (VideoDetailActivity) secondary;
                activity.currentSection = DetailSection.STAFF;
                int index = activity.sectionTabs.indexOf((LinearLayout) primary);
                // indexOf returns -1 when the layout is not one of the tabs, and in that case the
                // selection falls back to tab 0.
                activity.selectedTabIndex = index >= 0 ? index : 0;
                activity.updateTabs();
                activity.showStaff((StaffMember) tertiary);
                break;
            }
        }
        return MediaHelper.UNIT;
    }
}
