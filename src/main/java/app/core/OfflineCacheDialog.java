/*
 * Builds and shows the overlay where the user picks a quality to cache a video offline. It stops
 * with a toast when bvid is blank, and without any message when the activity is finishing.
 * OfflineCacheList holds the state and views shared by the layout built here, the rows already
 * cached on the device, the overlay callback, a refresh task posted to the main thread and an
 * OfflineCacheTask started last on its own thread. Card, header and target switch colours follow
 * the light or dark theme setting.
 */
package app.core;


import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class OfflineCacheDialog {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show3(final VideoDetailActivity activity, final String bvid, final long cid, final String title, final String coverUrl, final String ownerName, final String ownerFace, final long playCount, final long duration, final int chapterCount, final VideoInfo videoInfo) {
        if (StringUtils2.isBlank(bvid)) {
            Toast.makeText(activity, R.string.offline_cache_error_no_source, Toast.LENGTH_SHORT).show();
            return;
        }
        final OfflineCacheList offlineCacheList = new OfflineCacheList(activity, bvid, cid, title, coverUrl, ownerName, ownerFace, playCount, duration, chapterCount, videoInfo);
        float f = offlineCacheList.density;
        if (activity.isFinishing()) {
            return;
        }
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setClickable(true);
        GradientDrawable gradientDrawable = new GradientDrawable();
        AppPrefs prefs = AppPrefs.INSTANCE;
        if (AppPrefs.isLightTheme()) {
            gradientDrawable.setColor(-1);
        } else {
            gradientDrawable.setColor(-14013910);
        }
        gradientDrawable.setCornerRadius(16 * f);
        gradientDrawable.setStroke((int) (1 * f), AppPrefs.isLightTheme() ? 520093696 : 872415231);
        linearLayout.setBackground(gradientDrawable);
        // Sizes are dp values times density, e.g. 24 dp of horizontal padding is 72 px at density
        // 3.
        int i = (int) (24 * f);
        int i2 = (int) (20 * f);
        linearLayout.setPadding(i, i2, i, i2);
        LinearLayout newDetailLayout = UiHelper.newDetailLayout(activity, 0, 16);
        newDetailLayout.setPadding(0, 0, 0, (int) (10 * f));
        TextView textView = new TextView(activity);
        if (UiHelper.setTextAndCheck(R.string.offline_cache_choose_quality, textView)) {
            textView.setTextColor(-570425344);
        } else {
            textView.setTextColor(-167772161);
        }
        double appFontScale = AppPrefs.appFontScale();
        // Unit 2 is scaled pixels; the title is 20 sp times the app font scale, e.g. 24 sp at
        // scale 1.2.
        textView.setTextSize(2, (float) (((double) 20.0f) * appFontScale));
        // Zero width with weight 1 lets the title take all space left beside the target switch.
        newDetailLayout.addView(textView, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The cache target switch is interactive only when DeviceCapability reports a
        // configuration; otherwise it is unfocusable, unclickable and shown at half opacity.
        boolean targetSwitchable = DeviceCapability.isConfigured();
        TextView textView2 = new TextView(activity);
        if (targetSwitchable) {
            textView2.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        } else {
            textView2.setTextColor(AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
        }

        double appFontScale2 = AppPrefs.appFontScale();
        textView2.setTextSize(2, (float) (((double) 16.0f) * appFontScale2));
        int i3 = (int) (12 * f);
        int i4 = (int) (8 * f);
        GradientDrawable targetBackground = DrawableUtils.paddedBackground(textView2, i3, i4, i3, i4);

        targetBackground.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
        targetBackground.setCornerRadius(8 * f);
        textView2.setBackground(targetBackground);
        textView2.setEnabled(targetSwitchable);

        if (targetSwitchable) {
            ViewUtils.makeFocusable(textView2);
            textView2.setClickable(true);

            textView2.setOnFocusChangeListener(new FocusStyleListener2(10, textView2));

            MediaUtils.setupTouchListener(textView2, null, null, new ActionDispatcher4(14, offlineCacheList));

        } else {
            textView2.setFocusable(false);

            textView2.setClickable(false);

            textView2.setAlpha(0.5f);
        }

        textView2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

        offlineCacheList.headerView = textView2;

        // Shows NAS as the target when the list's enabled flag is set, and local storage
        // otherwise.
        textView2.setText(activity.getString(offlineCacheList.enabled ? R.string.offline_cache_target_nas : R.string.offline_cache_target_local));
        newDetailLayout.addView(textView2);
        linearLayout.addView(newDetailLayout, new LinearLayout.LayoutParams(-1, -2));

        ScrollableContainer scrollContainer = new ScrollableContainer((int) (f * 382.0f), activity, 6);
        scrollContainer.setFillViewport(false);
        // Over-scroll effects appear only when the content is long enough to scroll (mode 1).
        scrollContainer.setOverScrollMode(1);
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(1);
        // Quality rows are added to this inner layout, which the list keeps as its container.
        offlineCacheList.container = linearLayout2;
        scrollContainer.addView(linearLayout2, new FrameLayout.LayoutParams(-1, -2));

        linearLayout.addView(scrollContainer, new LinearLayout.LayoutParams(-1, -2));

        List<DownloadEntry> cachedEntries = OfflineCache.cachedEntries;
        // Rows for entries already cached for this bvid and cid are filled from the cache record
        // and marked ready, with loadingSize cleared because the byte count is already known.
        List<DownloadEntry> cachedList = OfflineCache.findEntriesForBvid(activity, offlineCacheList.videoId, offlineCacheList.cid);

        List<DownloadEntry> sortedWith = (List<DownloadEntry>) CollectionUtils.sortedWith(cachedList, new KeyComparator(4, new KeyComparator(3, new SortComparator(11))));
        for (DownloadEntry entry : sortedWith) {
            int qualityId = entry.qn;
            String label = entry.qualityLabel;

            if (StringUtils2.isBlank(label)) {
                // A blank quality label falls back to one built from "P" and the quality id.
                label = DrawableUtils.labelWithNumber("P", qualityId);
            }
            RowState row = offlineCacheList.createItemView(label, qualityId);
            row.qn = qualityId;
            String codec = entry.codec;
            row.codec = codec;
            row.audioQualityId = entry.audioQualityId;
            row.bytes = entry.totalBytes;
            row.loadingSize = false;
            row.ready = true;
            row.entry = entry;
            offlineCacheList.refreshItemViews(row);
            // Rows are re-sorted after each insertion, so the order holds after every added entry.
            offlineCacheList.sortItems();
        }

        offlineCacheList.loadItems();
        // When no row exists after loadItems, the list shows the rows-loading message instead.
        if (offlineCacheList.items.isEmpty()) {
            String string = activity.getString(R.string.offline_cache_rows_loading);
            offlineCacheList.showEmptyMessage(string);
        }
        LinkedHashSet openOverlays = OverlayDismisser.pendingSessions;
        // The card is 660 dp wide with wrap-content height and centred (gravity 17); the returned
        // handle is stored in the list's player field, and CallableTask(9, list) is passed along.
        offlineCacheList.player = MediaHelper2.showOverlay(offlineCacheList.hostActivity, linearLayout, new FrameLayout.LayoutParams((int) (f * 660.0f), -2, 17), 0.0f, false, null, new CallableTask(9, offlineCacheList), null, 376);

        // Focus is set after the overlay is attached; refreshing then runs on the main looper
        // while OfflineCacheTask works on its own thread.
        offlineCacheList.updateFocus();
        mainHandler.post(offlineCacheList.refreshTask);
        new Thread(new OfflineCacheTask(offlineCacheList, 0)).start();
    }
}
