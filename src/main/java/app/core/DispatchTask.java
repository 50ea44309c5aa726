/*
 * Runs one of several jobs as a single Runnable: each constructor stores an integer task id and up
 * to five argument slots, and run() switches on the id, casts the slots back to the types that
 * branch expects and does the work. The jobs are releasing an audio track, writing a file and
 * reporting to callbacks, checking login cookies against a web API, updating a player icon,
 * finishing a page scan, filling an offline cache list, downloading a native decoder library with
 * progress, and moving focus in settings panels. Callers must pair each id with arguments of the
 * matching types in the matching order, or the casts in run() throw ClassCastException. Any id
 * other than 0 to 7 falls to the picker-focus branch.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.media3.common.util.ConditionVariable;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {

    /**
     * Fixed at construction and selects the branch that run() takes.
     */
    public final int taskId;

    /**
     * The five slots are untyped, and their meaning depends only on taskId; for id 6, for example,
     * firstArg is the settings panel and fifthArg the banner.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;

    /**
     * Builds task 6, the decoder library download, filling the slots in parameter order.
     */
    public DispatchTask(SettingsPanel2 page2, Flag flag, Activity activity,
                        MutableInt progressPercent, BannerView banner) {
        this.taskId = 6;
        FfmpegLoader loader = FfmpegLoader.INSTANCE;
        this.firstArg = page2;
        this.secondArg = flag;
        this.thirdArg = activity;
        this.fourthArg = progressPercent;
        this.fifthArg = banner;
    }

    /**
     * General form for every other id, with the id given last; the caller must supply slot types
     * that match the casts in that case of run().
     */
    public DispatchTask(Object first, Object second, Object third, Object fourth, Object fifth, int taskId) {
        this.taskId = taskId;
        this.firstArg = first;
        this.secondArg = second;
        this.thirdArg = third;
        this.fourthArg = fourth;
        this.fifthArg = fifth;
    }

    /**
     * Builds task 4 and fills the slots with done, pageUrls, found, webView and latch in that
     * order, skipping the activity parameter, to match the casts in case 4.
     */
    public DispatchTask(AtomicBoolean done, AtomicReference pageUrls, NativePlayerActivity activity,
                        LinkedHashSet found, WebView webView, CountDownLatch latch) {
        this.taskId = 4;
        this.firstArg = done;
        this.secondArg = pageUrls;
        this.thirdArg = found;
        this.fourthArg = webView;
        this.fifthArg = latch;
    }
    
    @Override
    public void run() {
        switch (taskId) {
            case 0: {
                // media3's DefaultAudioSink asynchronous AudioTrack release (private there): the
                // track is flushed and released, the listener hears of it on its handler, the
                // condition opens, and the shared release executor shuts down when no release is
                // pending any more.
                try {
                    // The method is looked up by exact name and parameter types, so a
                    // NoSuchMethodException from a lookup that finds nothing surfaces as the
                    // IllegalStateException below.
                    Method step = DefaultAudioSink.class.getDeclaredMethod("lambda$releaseAudioTrackAsync$1",
                            AudioTrack.class, AudioSink.Listener.class, Handler.class, AudioSink.AudioTrackConfig.class,
                            ConditionVariable.class);
                    // The method is private, so without this call invoke throws
                    // IllegalAccessException.
                    step.setAccessible(true);
                    // The receiver is null because the method is static, and the slot order must
                    // follow the parameter order exactly.
                    step.invoke(null, (AudioTrack) this.firstArg, (AudioSink.Listener) this.secondArg,
                            (Handler) this.thirdArg, (AudioSink.AudioTrackConfig) this.fourthArg,
                            (ConditionVariable) this.fifthArg);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
            case 1: {
                // Writes the file on the current thread, then reports on the activity's UI thread:
                // the success callback gets the file, and the error callback gets the file and the
                // throwable.
                File targetFile = (File) this.firstArg;
                Activity activity = ((DocumentPicker) this.secondArg).activity;
                ValueTransform writer = (ValueTransform) this.thirdArg;
                ValueTransform successCallback = (ValueTransform) this.fourthArg;
                BinaryFunction errorCallback = (BinaryFunction) this.fifthArg;
                try {
                    FileOutputStream out = new FileOutputStream(targetFile);

                    try {
                        writer.invoke(out);
                    } catch (Throwable writeException) {
                        // Close the stream, keeping the write failure as the primary exception
                        Closer.closeSuppressed(out, writeException);
                        throw writeException;
                    }
                    // Reached only when the writer returned normally; because it sits inside the
                    // outer try, a failure to close also goes to the error callback.
                    out.close();
                    activity.runOnUiThread(new TaskRunner(successCallback, targetFile, 20));
                } catch (Throwable exception) {
                    // Catches Throwable, so failures from opening the file, from the writer or
                    // from closing all reach errorCallback, and nothing is rethrown to whoever
                    // runs this task.
                    activity.runOnUiThread(new TaskRunnable8(errorCallback, targetFile, exception, 15));
                }
                break;
            }
            case 2: {
                // Checks user-supplied cookies against the nav endpoint, saves the login when the
                // server confirms the same account, and always ends by posting a status to the
                // profile view.
                String rawSessdata = (String) this.firstArg;
                String rawJct = (String) this.secondArg;
                String rawMid = (String) this.thirdArg;
                String rawDedeUserId = (String) this.fourthArg;
                ProfileView view2 = (ProfileView) this.fifthArg;
                AtomicBoolean refreshing = AuthManager.refreshing;
                // COOKIE_INVALID is the default outcome, and only the branches below overwrite it,
                // so a not-logged-in reply or a non-positive server mid keeps it.
                AuthResult status = AuthStatus.COOKIE_INVALID;
                AuthStatus networkError = AuthStatus.NETWORK_ERROR;
                // All checks that follow use the fields of the combined credentials, not the raw
                // arguments.
                LoginCookies input = AuthManager.buildCredentials(rawDedeUserId, rawSessdata, rawJct, rawMid);
                String sessdata = input.sessdata;
                String biliJct = input.biliJct;
                String midText = input.midStr;
                // A mid that is not numeric becomes null, which sends the input to the malformed
                // branch.
                Long claimedMid = NumberParsing.toLongOrNull(midText);
                // Each outcome leaves through break login, and input that fails the validity
                // checks falls through to the malformed-input log and COOKIE_MALFORMED.
                login: {
                    if (sessdata.length() != 0) {
                        kotlin.text.Regex jctPattern = AuthManager.tokenPattern;
                        // Input is well formed only when sessdata is non-empty, bili_jct matches
                        // the token pattern and mid parses to a number above zero; for example, a
                        // mid of "0" is rejected here.
                        if (jctPattern.matches(biliJct) && claimedMid != null && claimedMid > 0L) {
                            String userAgent = DeviceProfiles.getUserAgent();
                            SaveResult agentHeader = new SaveResult("User-Agent", userAgent);
                            SaveResult refererHeader = new SaveResult("Referer", "https://www.bilibili.com");
                            SaveResult originHeader = new SaveResult("Origin", "https://www.bilibili.com");
                            // Only SESSDATA and bili_jct go in the Cookie header, and the claimed
                            // account id is compared with the response afterwards.
                            String cookie = "SESSDATA=" + sessdata + "; bili_jct=" + biliJct;
                            Map headers = MapHelpers.mapOf(agentHeader, refererHeader, originHeader,
                                    new SaveResult("Cookie", cookie));
                            String body;
                            try {
                                // A null body or any exception counts as a network error, and so
                                // does a body that does not parse as JSON below.
                                body = AuthManager.httpGet("https://api.bilibili.com/x/web-interface/nav", headers);
                                if (body == null) {
                                    status = networkError;
                                    break login;
                                }
                            } catch (Exception e) {
                                Log.w("AuthManager", "loginWithCookies: network error", e);
                                status = networkError;
                                break login;
                            }
                            JSONObject response;
                            try {
                                response = new JSONObject(body);
                            } catch (Exception e) {
                                Log.w("AuthManager", "loginWithCookies: nav response not JSON");
                                status = networkError;
                                break login;
                            }
                            JSONObject data = response.optJSONObject("data");
                            // A missing data object or isLogin false means the server rejected the
                            // cookies, so the status stays COOKIE_INVALID.
                            if (data != null && data.optBoolean("isLogin", false)) {
                                long mid = data.optLong("mid", 0L);
                                if (mid <= 0L) {
                                    break login;
                                }
                                // The server's account id must match the one supplied with the cookies
                                if (mid != claimedMid.longValue()) {
                                    Log.w("AuthManager",
                                            "loginWithCookies: mid mismatch (claimed=" + claimedMid + ", server="
                                            + mid + ")");
                                    status = AuthStatus.MID_MISMATCH;
                                    break login;
                                }
                                // The credentials are saved before the profile fetch, so a failed
                                // fetch is only logged and the login is still saved and reported
                                // as a success.
                                AuthManager.saveLogin(sessdata, biliJct, mid, "", "cookie");
                                try {
                                    AuthManager.fetchUserInfo(mid);
                                } catch (Exception e) {
                                    Log.w("AuthManager", "loginWithCookies: profile refresh error", e);
                                }
                                status = new SuccessResult(mid);
                                break login;
                            }
                            Log.w("AuthManager",
                                    "loginWithCookies: nav says not logged in (code="
                                    + response.optInt("code", -1) + ")");
                            break login;
                        }
                    }
                    // The log never prints the whole SESSDATA: values of 8 characters or fewer
                    // show only their length, while longer ones show the first 4 characters, an
                    // ellipsis, a suffix and the length.
                    Log.w("AuthManager",
                            DrawableUtils.of("loginWithCookies: malformed input (sess=",
                            sessdata.length() <= 8 ? DrawableUtils.concatInt("len=", sessdata.length())
                            : StringUtils2.prefix(sessdata, 4) + "\u2026" + StringUtils2.suffix(sessdata)
                                    + "(len=" + sessdata.length() + ")",
                            ", jct.len=", biliJct.length(), ", mid=").append(midText).append(")").toString());
                    status = AuthStatus.COOKIE_MALFORMED;
                }
                // The status is posted through the view's handler, so the view gets every outcome
                // on that handler's thread.
                view2.handler.post(new WorkerTask(view2, status, 10));
                break;
            }
            case 3: {
                NativePlayerActivity activity = (NativePlayerActivity) this.firstArg;
                String path = (String) this.secondArg;
                TextBinder binder = (TextBinder) this.thirdArg;
                ImageView iconImageView = (ImageView) this.fourthArg;
                Bitmap bitmap = (Bitmap) this.fifthArg;
                // With no player, the icon is not applied, and the file named by path under
                // getFilesDir() is deleted instead; a null or empty path skips the delete, and any
                // failure is ignored.
                if (activity.player == null) {
                    if ((path != null) && (path.length() != 0)) {
                        try {
                            File file = new File(activity.getFilesDir(), path);
                            file.delete();
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    // With a player, the path goes to the binder only when it is not null, while
                    // the bitmap is set in every case.
                    if (path != null) {
                        binder.invoke(path);
                    }
                    iconImageView.setImageBitmap(bitmap);
                }
                break;
            }
            case 4: {
                AtomicBoolean done = (AtomicBoolean) this.firstArg;
                AtomicReference pageUrls = (AtomicReference) this.secondArg;
                LinkedHashSet found = (LinkedHashSet) this.thirdArg;
                WebView webView = (WebView) this.fourthArg;
                CountDownLatch latch = (CountDownLatch) this.fifthArg;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // compareAndSet lets only the first run complete the scan, so the list is
                // published, the WebView destroyed and the latch counted down exactly once, and
                // later runs do nothing.
                if (done.compareAndSet(false, true)) {
                    // The found URLs are copied into a list, made distinct and sorted with
                    // comparator 9 before being published.
                    pageUrls.set(CollectionUtils.sortedWith(CollectionUtils.distinct(CollectionUtils.toList(found)),
                        new SortComparator(9)));
                    webView.stopLoading();
                    webView.destroy();
                    // Counted down last, after pageUrls is set, so a thread waiting on the latch
                    // reads the finished list.
                    latch.countDown();
                }
                break;
            }
            case 5: {
                OfflineCacheList listView = (OfflineCacheList) this.firstArg;
                Iterable<Integer> allPages = (List) this.secondArg;
                LinkedHashMap pageTitles = (LinkedHashMap) this.thirdArg;
                LinkedHashMap cacheItems = (LinkedHashMap) this.fourthArg;
                LinkedHashMap pageVipLocks = (LinkedHashMap) this.fifthArg;
                // Merges page titles, cache data and VIP locks into the offline cache list, and
                // does nothing when the list cannot be shown.
                if (listView.canShow()) {
                    // Any placeholder empty view is taken out of its container and cleared before
                    // rows are added.
                    TextView titleTextView = listView.emptyView;
                    if (titleTextView != null) {
                        ViewGroup listContainer = listView.container;
                        if (listContainer != null) {
                            listContainer.removeView(titleTextView);
                        }
                    }
                    listView.emptyView = null;
                    for (int pageNum : allPages) {
                        // An existing row for the page is reused, and only a missing one is
                        // created with a title.
                        RowState row = listView.findItem(pageNum, 0);
                        if (row == null) {
                            String pageTitle = (String) pageTitles.get(pageNum);
                            if (pageTitle == null) {
                                pageTitle = "";
                            }
                            // A missing or blank title falls back to "P" plus the page number;
                            // page 3, for example, becomes "P3".
                            if (StringUtils2.isBlank(pageTitle)) {
                                pageTitle = DrawableUtils.concatInt("P", pageNum);
                            }
                            row = listView.createItemView(pageTitle, pageNum);
                        }
                        CacheItemData cacheData = (CacheItemData) cacheItems.get(pageNum);
                        // A locked page whose row has no entry yet is marked as needing VIP with
                        // an error text and skips cache binding, while a locked row that already
                        // has an entry is bound as usual.
                        if (UtilsKt.areEqual(pageVipLocks.get(pageNum), true)) {
                            boolean hasVideoAlreadyVisible = (row.entry != null);
                            if (!hasVideoAlreadyVisible) {
                                row.ready = false;
                                row.loadingSize = false;
                                row.vipRequired = true;

                                String vipMsg = listView.activity.getString(R.string.offline_cache_vip_required);
                                UtilsKt.checkNotNullParam("getString(...)", vipMsg);
                                row.errorText = vipMsg;
                                listView.refreshItemViews(row);
                                continue;
                            }
                        }
                        // A page with no cache data keeps its current row state.
                        if (cacheData != null) {
                            listView.bindItem(row, cacheData);
                        }
                    }
                }
                break;
            }
            case 6: {
                FfmpegLoader loader = FfmpegLoader.INSTANCE;
                // Downloads the native decoder library in the background, reports progress and the
                // final message to the banner on the UI thread, and clears the flag whatever the
                // outcome.
                View view = (SettingsPanel2) this.firstArg;
                Flag flag = (Flag) this.secondArg;
                Activity activity = (Activity) this.thirdArg;
                MutableInt percent = (MutableInt) this.fourthArg;
                BannerView banner = (BannerView) this.fifthArg;
                Context context = view.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context);
                String result;
                // When no ABI is picked there is no URL, and the message names the first entry of
                // getSupportedAbis(), or "?" when that list is empty.
                String abi = FfmpegLoader.pickAbi();
                String downloadUrl;
                if (abi == null) {
                    downloadUrl = null;
                } else {
                    AppPrefs config = AppPrefs.INSTANCE;
                    // The URL template comes from preferences, with a built-in default, and {abi}
                    // is replaced with the chosen ABI.
                    String configuredUrl = AppPrefs.getStringPref("software_video_decoder_url",
                            "https://downloads.example/preview/libffmpegJNI-{abi}.so");
                    downloadUrl = StringUtils3.replace(configuredUrl != null ? configuredUrl
                            : "https://downloads.example/preview/libffmpegJNI-{abi}.so",
                            "{abi}", abi);
                }
                if (downloadUrl == null) {
                    String abiLabel = (String) CollectionUtils.firstOrNullList(FfmpegLoader.getSupportedAbis());
                    String label = abiLabel != null ? abiLabel : "?";
                    result = DrawableUtils.join("此设备架构 (", label, ") 暂不支持");
                } else {
                    if (!(StringUtils3.startsWith(downloadUrl, "https://", false)) 
                        && !(StringUtils3.startsWith(downloadUrl, "http://", false))) {
                        result = "下载地址无效";
                    } else {
                        File libFile = FfmpegLoader.libraryFile(context);
                        File libDir = libFile.getParentFile();
                        if (libDir != null) {
                            libDir.mkdirs();
                        }
                        // Each download goes to a .part file beside the library, so a partial
                        // download never overwrites the installed library.
                        File tempFile = new File(libFile.getParentFile(), "libffmpegJNI.so.part");
                        SharedPreferences prefs = InstallerHelper.prefs;
                        // The candidates built from the configured URL are tried in order, and the
                        // loop stops at the first download that is both non-empty and renamed into
                        // place.
                        List<String> candidates = InstallerHelper.buildCandidateUrls(downloadUrl);
                        // Holds the message for the most recent failure and is set to null when
                        // the current candidate downloads without an exception.
                        String error = "下载失败";
                        // Try each candidate URL until one downloads and is saved
                        for (String candidate : candidates) {
                            // Removes anything a previous candidate left behind before each
                            // attempt.
                            tempFile.delete();
                            SharedPreferences prefsRef = InstallerHelper.prefs;
                            UtilsKt.checkParameterIsNotNull("url", candidate);
                            MediaHelper.MARKER_4.initTls(context);
                            HttpURLConnection conn = null;
                            try {
                                conn = InstallerHelper.openConnectionFollowingRedirects(
                                        candidate,
                                        new PreferenceSupplier(21),
                                        new PreferenceUpdater(16));
                                // A null connection is treated as having no 200 response, and the
                                // loop moves on to the next candidate.
                                if (conn == null) {
                                    error = "下载失败 (无 200 响应)";
                                } else {
                                    // getContentLength returns -1 when the length is unknown, and
                                    // then no progress is reported at all.
                                    long total = conn.getContentLength();
                                    FileOutputStream osd = new FileOutputStream(tempFile);
                                    Throwable osdThrowable = null;
                                    try {
                                        InputStream ins = conn.getInputStream();
                                        Throwable insThrowable = null;
                                        try {
                                            long read = 0;
                                            byte[] buffer = new byte[8192];
                                            int bytesRead;
                                            while ((bytesRead = ins.read(buffer)) >= 0) {
                                                osd.write(buffer, 0, bytesRead);
                                                read += bytesRead;
                                                if (total > 0) {
                                                    // For example, 3,000,000 of 10,000,000 bytes gives
                                                    // 30 and is reported, while 31 is skipped because it
                                                    // is odd.
                                                    int newPct = (int) (read * 100 / total);
                                                    // Report progress only on even percentages
                                                    if (newPct != percent.value && newPct % 2 == 0) {
                                                        percent.value = newPct;
                                                        if (activity != null) {
                                                            activity.runOnUiThread(new TaskRunner2(
                                                                banner, view, newPct, 14));
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Throwable t) {
                                            insThrowable = t;
                                            throw t;
                                        } finally {
                                            // Each stream is closed with the pending throwable, if
                                            // any, attached, so a failure to close does not hide
                                            // the copy error.
                                            Closer.closeSuppressed(ins, insThrowable);
                                        }
                                    } catch (Throwable t) {
                                        osdThrowable = t;
                                        throw t;
                                    } finally {
                                        Closer.closeSuppressed(osd, osdThrowable);
                                    }
                                    // Reached only when the whole copy and both closes completed
                                    // without throwing.
                                    error = null;
                                }
                            } catch (Exception ex) {
                                // Any exception, including one from the stream copy, becomes a
                                // message, and the next candidate is tried.
                                error = "下载出错: " + ex.getMessage();
                            } finally {
                                if (conn != null) conn.disconnect();
                            }
                            // The old library is deleted first and the .part file renamed into
                            // place; if the rename fails, the part file is deleted and a save
                            // error is reported, and either way the loop ends here.
                            if (error == null && tempFile.length() > 0) {
                                libFile.delete();
                                boolean renamed = tempFile.renameTo(libFile);
                                if (!renamed) {
                                    tempFile.delete();
                                    error = "保存失败";
                                }
                                break;
                            }
                            // A download that finished but wrote zero bytes gets its own message,
                            // and the loop continues.
                            if (error == null) {
                                error = "下载为空文件";
                            }
                        }
                        // Removes any part file left by the last failed attempt; after a
                        // successful rename, none is left.
                        tempFile.delete();
                        result = error;
                    }
                }
                // Cleared on every path, including an unsupported ABI and an invalid URL.
                flag.value = false;
                if (activity != null) {
                    // When activity is null, the result is never shown.
                    activity.runOnUiThread(new TaskRunnable2(banner, result, view, 7));
                }
                break;
            }
            case 7: {
                ArrayList focusables = (ArrayList) this.firstArg;
                // Opens the launch log page at index 0; focusables is read after the call, so the
                // first view it holds then gets focus.
                SettingsPanel2.showLaunchLogPage(
                        (List) this.secondArg,
                        (MutableInt) this.thirdArg,
                        (FrameLayout) this.fourthArg,
                        (SettingsPanel2) this.fifthArg,
                        focusables,
                        0);
                TextView firstView = (TextView) CollectionUtils.firstOrNullList(focusables);
                if (firstView != null) {
                    firstView.requestFocus();
                }
                break;
            }
            default: {
                TextView targetTextView = (TextView) this.firstArg;
                // Collects the focusable views of the two time pickers and two number pickers;
                // focus goes to the first of them, or to the text view when the list is empty or
                // requestFocus refuses.
                List<View> focusables = SettingsPanel2.collectPickerFocusables(
                        (TimePicker) this.secondArg,
                        (TimePicker) this.thirdArg,
                        (NumberPicker) this.fourthArg,
                        (NumberPicker) this.fifthArg);
                Object first = CollectionUtils.firstOrNullList(focusables);
                View firstFocusable = (View) first;
                if (firstFocusable == null || !firstFocusable.requestFocus()) {
                    targetTextView.requestFocus();
                }
            }
        }
    }
}
