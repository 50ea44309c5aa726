/*
 * Action bound to the offline-cache manage dialog, where the variant given at construction picks
 * what invoke does. It can delete incomplete downloads, delete all downloads after a second press,
 * open the WebDAV settings overlay, drop the dialog reference, or refresh the WebDAV button label.
 * Both delete actions use the dialog's confirming flag, which the first delete-all press sets and
 * any deletion run clears. The WebDAV overlay is built in code from prefs and the remote-input
 * server's LAN address, and its task receives a variant-4 instance of this class. A null
 * deleteAllBtn or webdavBtn reaches UtilsKt.throwUninitialized and then throws.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.LinkedHashSet;
import java.util.List;

public final class OfflineCacheAction2 implements ItemSource {

    /**
     * Values 0 to 3 have their own cases, and every other value, including 4, takes the
     * label-refresh default.
     */
    public final int variant;
    public final CacheDialog context;

    public OfflineCacheAction2(CacheDialog cacheDialog, int i) {
        this.variant = i;
        this.context = cacheDialog;
    }

    @Override
    public final Object invoke() {
        int removed;
        switch (this.variant) {
            case 0:
                CacheDialog cacheDialog = this.context;
                // Clearing the flag cancels a pending delete-all confirmation, so the next
                // delete-all press starts at the confirm step again.
                cacheDialog.confirming = false;
                Context context = cacheDialog.context;
                TextView textView = cacheDialog.deleteAllBtn;
                if (textView != null) {
                    textView.setText(context.getString(R.string.offline_cache_manage_delete_all));
                    List entryList = OfflineCache.cachedEntries;
                    removed = 0;
                    // Entries in state "completed" are kept, and removed counts only the entries
                    // that deleteEntry reported as deleted.
                    for (DownloadEntry entry : (List<DownloadEntry>) OfflineCache.getAllEntries(context)) {
                        if (!entry.state.equals("completed") && OfflineCache.deleteEntry(context, entry.id)) {
                            removed++;
                        }
                    }
                    // For example, three incomplete entries with one failed delete show 2.
                    Toast.makeText(context, context.getString(R.string.offline_cache_manage_removed_incomplete, Integer.valueOf(removed)), Toast.LENGTH_SHORT).show();
                    // The list is rebuilt before the dialog's itemSource callback runs.
                    cacheDialog.refreshList();
                    cacheDialog.itemSource.invoke();
                } else {
                    // With no deleteAllBtn nothing is deleted, and the branch ends by throwing.
                    UtilsKt.throwUninitialized("deleteAllBtn");
                    throw null;
                }
                break;
            case 1:
                CacheDialog cacheDialog3 = this.context;
                boolean z2 = cacheDialog3.confirming;
                Context context3 = cacheDialog3.context;
                // The first press only sets confirming and swaps to the confirm label; a second
                // press while the flag is still true does the deletion.
                if (!z2) {
                    cacheDialog3.confirming = true;
                    TextView textView3 = cacheDialog3.deleteAllBtn;
                    if (textView3 != null) {
                        textView3.setText(context3.getString(R.string.offline_cache_manage_delete_all_confirm));
                    } else {
                        UtilsKt.throwUninitialized("deleteAllBtn");
                        throw null;
                    }
                } else {
                    // The flag and the label are reset before deleting, so the button is back at
                    // its first step whatever the outcome.
                    cacheDialog3.confirming = false;
                    TextView textView4 = cacheDialog3.deleteAllBtn;
                    if (textView4 != null) {
                        textView4.setText(context3.getString(R.string.offline_cache_manage_delete_all));
                        List entryList2 = OfflineCache.cachedEntries;
                        removed = 0;
                        // Unlike variant 0, this deletes every entry, completed or not, and counts
                        // only the successful deletes for the removed_all toast.
                        for (DownloadEntry entry2 : (List<DownloadEntry>) OfflineCache.getAllEntries(context3)) {
                            if (OfflineCache.deleteEntry(context3, entry2.id)) {
                                removed++;
                            }
                        }
                        Toast.makeText(context3, context3.getString(R.string.offline_cache_manage_removed_all, Integer.valueOf(removed)), Toast.LENGTH_SHORT).show();
                        cacheDialog3.refreshList();
                        cacheDialog3.itemSource.invoke();
                    } else {
                        UtilsKt.throwUninitialized("deleteAllBtn");
                        throw null;
                    }
                }
                break;
            case 2:
                CacheDialog cacheDialog4 = this.context;
                Activity activity = cacheDialog4.activity;
                // The task's callback is variant 4 of this class, whose default branch rewrites
                // the WebDAV button label.
                ScanTask task = new ScanTask(activity, new OfflineCacheAction2(cacheDialog4, 4));
                // Density factor: every size below is given in density units and multiplied by it,
                // so 24-unit padding is 48 px at density 2.
                float f = task.density;
                OverlayDismisser existing = task.dialog;
                // Only build the WebDAV dialog when none is showing yet
                if (existing == null || !existing.isShowing()) {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    // The message text is 16 sp times this scale, for example 20 sp at scale 1.25.
                    float fontScale = (float) AppPrefs.appFontScale();
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setClickable(true);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    // The background and border colors follow the light-theme preference.
                    gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1 : -14013910);
                    // This is 16 density units, used for the corners and again as the message's
                    // right padding.
                    float cornerRadius = 16 * f;
                    gradientDrawable.setCornerRadius(cornerRadius);
                    gradientDrawable.setStroke((int) (1 * f), AppPrefs.isLightTheme() ? 520093696 : 872415231);
                    linearLayout.setBackground(gradientDrawable);
                    int horizontalPadding = (int) (24 * f);
                    int verticalPadding = (int) (20 * f);
                    linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    // A null URL means there is no LAN address, so the message shows the
                    // unavailable text and no QR code is added.
                    String serverUrl = RemoteInputServer.inputUrl();
                    LinearLayout linearLayout3 = UiHelper.newLayoutWithGravity(activity, 0, 48);
                    TextView textView7 = new TextView(linearLayout3.getContext());
                    String string = textView7.getContext().getString(R.string.offline_cache_webdav_message);
                    String addressText;
                    if (serverUrl == null) {
                        addressText = textView7.getContext().getString(R.string.offline_cache_webdav_lan_unavailable);
                        UtilsKt.checkNotNullParam("getString(...)", addressText);
                    } else {
                        addressText = serverUrl;
                    }
                    textView7.setText(string + "\n" + addressText);
                    textView7.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                    // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
                    textView7.setTextSize(2, 16.0f * fontScale);
                    // Right padding is 16 units and bottom padding 12 units, which at density 2 is
                    // 32 and 24 px.
                    textView7.setPadding(0, 0, (int) cornerRadius, (int) (12 * f));
                    // Width 0 with weight 1 gives the message the row's spare width beside the QR
                    // column, and -2 wraps its height.
                    linearLayout3.addView(textView7, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    ViewGroup linearLayout4 = UiHelper.newLayoutWithGravity(activity, 1, 1);
                    if (serverUrl != null) {
                        int qrSize = (int) (88 * f);
                        // The square QR image is 88 units per side, is framed by 3 units of
                        // padding, and is added only when qrBitmap returns a bitmap.
                        Bitmap bitmapCreateQrBitmap = RemoteInputServer.qrBitmap(serverUrl, qrSize);
                        if (bitmapCreateQrBitmap != null) {
                            ImageView imageView = new ImageView(activity);
                            imageView.setImageBitmap(bitmapCreateQrBitmap);
                            imageView.setBackgroundColor(-1);
                            int imagePadding = (int) (3 * f);
                            imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
                            linearLayout4.addView(imageView, new LinearLayout.LayoutParams(qrSize, qrSize));
                        }
                    }
                    linearLayout3.addView(linearLayout4);
                    linearLayout.addView(linearLayout3);
                    // Each field is prefilled from its stored pref, using "" when the read returns
                    // null.
                    String stringPref = AppPrefs.getStringPref("webdav_url", "");
                    task.urlInput = ScanTask.addInputField(task, linearLayout, R.string.offline_cache_webdav_url_label, stringPref != null ? stringPref : "", R.string.offline_cache_webdav_url_hint, 16);
                    String stringPref2 = AppPrefs.getStringPref("webdav_user", "");
                    task.userInput = ScanTask.addInputField(task, linearLayout, R.string.offline_cache_webdav_user_label, stringPref2 != null ? stringPref2 : "", 0, 24);
                    String stringPref3 = AppPrefs.getStringPref("webdav_pass", "");
                    task.passInput = ScanTask.addInputField(task, linearLayout, R.string.offline_cache_webdav_pass_label, stringPref3 != null ? stringPref3 : "", 0, 8);
                    String stringPref4 = AppPrefs.getStringPref("webdav_play_url", "");
                    task.playInput = ScanTask.addInputField(task, linearLayout, R.string.offline_cache_webdav_play_label, stringPref4 != null ? stringPref4 : "", R.string.offline_cache_webdav_play_hint, 16);
                    String string2 = activity.getString(R.string.offline_cache_webdav_save);
                    UtilsKt.checkNotNullParam("getString(...)", string2);
                    TextView textViewCreateButton = task.createButton(string2);
                    String string3 = activity.getString(R.string.common_cancel);
                    UtilsKt.checkNotNullParam("getString(...)", string3);
                    TextView textViewCreateButton2 = task.createButton(string3);
                    // Save and Cancel split the row equally through weight 1.
                    ViewGroup linearLayout5 = UiHelper.newVerticalLayout(activity, 0);
                    linearLayout5.addView(textViewCreateButton, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    // Cancel's 8-unit left margin is reused as the button row's top margin.
                    int buttonGap = layoutParams.leftMargin = (int) (8 * f);
                    linearLayout5.addView(textViewCreateButton2, layoutParams);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams2.topMargin = buttonGap;
                    linearLayout.addView(linearLayout5, layoutParams2);
                    LinkedHashSet activeOverlays = OverlayDismisser.pendingSessions;
                    // The overlay is 640 units wide and wraps its height.
                    OverlayDismisser overlay = MediaHelper2.showOverlay(activity, linearLayout, new FrameLayout.LayoutParams((int) (640 * f), -2, 17), 0.65f, false, null, new CallableTask(22, task), null, 368);
                    // The task holds this overlay before its request is registered and before the
                    // buttons are wired.
                    task.dialog = overlay;
                    RemoteInputServer.register(task.request);
                    // Cancel's action gets only the overlay, while Save's also gets the task,
                    // whose input fields hold the entered values.
                    MediaUtils.setupTouchListener(textViewCreateButton2, null, null, new Action2(overlay, 2));
                    MediaUtils.setupTouchListener(textViewCreateButton, null, null, new ActionCallback(task, overlay, 4));
                    View view = overlay.target;
                    // View.post queues the deferred task on the UI thread to run after the current
                    // work, and nothing is posted when there is no target view.
                    if (view != null) {
                        view.post(new DeferredTask2(6, task));
                    }
                }
                break;
            case 3:
                // Drops the reference to the closed manage dialog.
                this.context.dialog = null;
                return MediaHelper.UNIT;
            default:
                // Variant 4 and any other unlisted value land here.
                CacheDialog cacheDialog5 = this.context;
                TextView textView9 = cacheDialog5.webdavBtn;
                if (textView9 != null) {
                    textView9.setText(cacheDialog5.webdavLabel());
                } else {
                    UtilsKt.throwUninitialized("webdavBtn");
                    throw null;
                }
        }
        return MediaHelper.UNIT;
    }
}
