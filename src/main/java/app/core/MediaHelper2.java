/*
 * Static helpers that show dimmed overlays on an activity, tell whether one is up, pause or resume
 * offline downloads, start a download and make random hex strings, plus small fixed-answer
 * implementations of the codec, encoder, transformer, provider and result-callback interfaces.
 * showOverlay registers each OverlayDismisser in the shared pendingSessions set, and
 * isActivityShowing scans that same set under the same lock. Pausing and resuming work through
 * OfflineDownloadService's static flag and id sets, and resuming hands each id to startDownload.
 * The type field only changes what onResult does.
 */
package app.core;

import androidx.media3.extractor.SeekMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.OfflineDownloadService;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.NoSuchElementException;
import java.util.Set;

public final class MediaHelper2 implements Transformer, FormatProbe, ValueProvider, DigestUpdater, ResultCallback {

    /**
     * Shared instance; nothing in this class assigns or reads it.
     */
    public static MediaHelper2 instance;
    /**
     * Of the methods here, only onResult reads this value: 23 turns result logging off.
     */
    public final int type;

    public MediaHelper2(int type) {
        this.type = type;
    }

    /**
     * Fills 20 bytes from SecureRandom and writes each as two lowercase hex digits, so the result
     * holds 40 hex digits. The prefix string goes before the first byte, between each pair of
     * bytes and after the last one. %02x prints a negative byte as unsigned, so -1 becomes "ff"
     * and 10 becomes "0a".
     */
    public static final String randomHexString() {
        String format;
        try {
            byte[] bytes = new byte[20];
            new SecureRandom().nextBytes(bytes);
            StringBuilder result = new StringBuilder();
            String prefix = "";
            result.append((CharSequence) prefix);
            int index = 0;
            for (byte element : bytes) {
                index++;
                if (index > 1) {
                    result.append((CharSequence) prefix);
                }
                format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(element)}, 1));
                result.append((CharSequence) format);
            }
            result.append((CharSequence) prefix);
            format = result.toString();
            return format;
        } catch (Throwable th) {
            // Any failure is rethrown unchanged and unchecked, never wrapped.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Holds the pendingSessions lock, the same one showOverlay takes to register a session, and
     * looks for a session whose activity is this exact instance (identity, not equals) and that
     * reports itself showing. Returns false for an empty set.
     */
    public static boolean isActivityShowing(Activity activity) {
        LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
        boolean z;
        synchronized (linkedHashSet) {
            boolean isEmpty = linkedHashSet.isEmpty();
            z = false;
            if (!isEmpty) {
                Iterator it = linkedHashSet.iterator();
                while (true) {
                    if (it.hasNext()) {
                        OverlayDismisser overlayDismisser = (OverlayDismisser) it.next();
                        if (overlayDismisser.activity == activity && overlayDismisser.isShowing()) {
                            z = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        return z;
    }

    private void handleEvent(int id, Object data) {
    }

    /**
     * Pausing sets the flag and stops the current download: it is marked to resume and to stop,
     * queued or downloading entries become paused, and the open connection is disconnected.
     * Resuming restarts every id marked to resume.
     */
    public static void setDownloadsPaused(NativePlayerActivity context, boolean pause) {
        // The old flag is read before it is overwritten, so the resume branch below runs only when
        // the flag goes from paused to unpaused.
        boolean wasPaused = OfflineDownloadService.cancelRequested;
        OfflineDownloadService.cancelRequested = pause;
        if (pause) {
            OfflineDownloadService service = OfflineDownloadService.instance;
            if (service != null) {
                String id = service.currentId;
                // With no current id, the flag is still set but nothing is marked or disconnected.
                if (!StringUtils2.isNullOrBlank(id)) {
                    // The id goes into both sets: idsToResume lets a later resume restart it, and
                    // idsToStop marks the running download to stop.
                    OfflineDownloadService.idsToResume.add(id);
                    OfflineDownloadService.idsToStop.add(id);
                    DownloadEntry entry = OfflineCache.findEntry(service, id);
                    // Only queued or downloading entries become paused, so a finished or failed
                    // entry keeps its state.
                    if (entry != null && (entry.state.equals("queued") || entry.state.equals("downloading"))) {
                        OfflineCache.updateState(service, entry, "paused", "");
                    }
                    HttpURLConnection activeConnection = service.activeConnection;
                    if (activeConnection != null) {
                        // Disconnects the connection the service holds for the running transfer.
                        activeConnection.disconnect();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Only resume when downloads were paused before this call
        if (!wasPaused) {
            return;
        }
        Set<String> set = OfflineDownloadService.idsToResume;
        Iterable toResume;
        synchronized (set) {
            // Copies and clears the set while holding its lock, so the starts below run outside
            // the lock and an id added meanwhile waits for the next resume.
            toResume = CollectionUtils.toList(set);
            set.clear();
        }
        for (String id2 : (Iterable<String>) toResume) {
            boolean paused = OfflineDownloadService.cancelRequested;
            Context appContext = context.getApplicationContext();
            UtilsKt.checkNotNullParam("getApplicationContext(...)", appContext);
            // startDownload also removes the id from idsToStop, which undoes the stop mark set
            // when pausing.
            startDownload(appContext, id2);
        }
    }

    // Bits in flags select the defaults for the optional arguments.
    public static OverlayDismisser showOverlay(Activity activity, ViewGroup contentView, FrameLayout.LayoutParams lp, float bgOpacityLevel, boolean dismissOnOutsideTap, View focusView, ItemSource onDismissCallback, ItemSource onDismissUiCallback, int flags) {
        LinkedHashSet<OverlayDismisser> linkedHashSet = OverlayDismisser.pendingSessions;
        FrameLayout.LayoutParams overlayLp;
        // Bit 4 centers the content at wrap-content size (-2 is WRAP_CONTENT, 17 is CENTER) in
        // place of lp.
        if ((flags & 4) != 0) {
            overlayLp = new FrameLayout.LayoutParams(-2, -2, 17);
        } else {
            overlayLp = lp;
        }
        if ((flags & 8) != 0) {
            bgOpacityLevel = (float) AppPrefs.popupBarrierAlpha();
        }
        if ((flags & 16) != 0) {
            dismissOnOutsideTap = true;
        }
        // Bit 32 animates only when the transition mode preference is 1. Without the bit there is
        // never an animation.
        boolean animateIn = (flags & 32) != 0 ? AppPrefs.transitionAnimationMode() == 1 : false;
        // The window's focus (as Activity.getCurrentFocus gives it on a device; a host's activity may not track it).
        View focusViewRef = (flags & 64) != 0 ? activity.getWindow().getDecorView().findFocus() : focusView;
        // Bits 128 and 256 drop the matching dismiss callback to null even when one was passed.
        ItemSource onDismiss = (flags & 128) != 0 ? null : onDismissCallback;
        ItemSource onDismissUi = (flags & 256) != 0 ? null : onDismissUiCallback;
        UtilsKt.checkParameterIsNotNull("activity", activity);
        OverlayDismisser overlayDismisser = new OverlayDismisser(activity, focusViewRef, animateIn, onDismiss, onDismissUi);
        View decorView = activity.getWindow().getDecorView();
        FrameLayout decorLayout = decorView instanceof FrameLayout ? (FrameLayout) decorView : null;
        // Throws before anything is added or registered, so a failed call leaves no overlay and no
        // pending session.
        if (decorLayout == null) {
            throw new IllegalStateException("Activity decor is not FrameLayout");
        }
        KeyFrameLayout root = new KeyFrameLayout(overlayDismisser, activity, 0);

        float barrier = bgOpacityLevel;
        if (AppPrefs.isLightTheme()) {
            // The light theme dims the barrier, then the value is clamped to 0 to 1 and scaled to an
            // alpha. For example, 0.5 becomes 0.29, giving alpha 73.
            barrier *= 0.58f;
        }
        // Without the light theme the value is only clamped: 0.5 gives alpha 127 (127.5 cut down),
        // and 1.5 clamps to 1 and gives 255.
        root.setBackgroundColor(Color.argb((int) (UtilsKt.coerceInFloat(barrier, 0.0f, 1.0f) * 255), 0, 0, 0));
        // The root takes focus and clicks so that keys and taps land on the overlay and not on the
        // views beneath it.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.setClickable(true);
        if (dismissOnOutsideTap) {
            root.setOnClickListener(new ClickAction3(17, overlayDismisser));
            root.setOnTouchListener(new TouchHandler(1, overlayDismisser));
        }
        root.addView(contentView, overlayLp);
        decorLayout.addView(root, new FrameLayout.LayoutParams(-1, -1));
        // target is set before the session is registered, so any code that finds it in
        // pendingSessions sees the view.
        overlayDismisser.target = root;

        LinkedHashSet<OverlayDismisser> pending = OverlayDismisser.pendingSessions;
        synchronized (pending) {
            pending.add(overlayDismisser);
        }
        // Focus is requested only after the root is in the window.
        root.requestFocus();
        if (animateIn) {
            MediaUtils.fadeInLayout(root);
        }
        return overlayDismisser;
    }

    /**
     * Clears the deleted and stop markers before starting, even if the start then fails. Returns
     * false only if startService throws.
     */
    public static boolean startDownload(Context context, String id) {
        UtilsKt.checkParameterIsNotNull("id", id);
        OfflineDownloadService.deletedIds.remove(id);
        OfflineDownloadService.idsToStop.remove(id);
        Intent intent = new Intent(context, OfflineDownloadService.class);
        // The id goes to the service in the "offline_id" extra.
        intent.putExtra("offline_id", id);
        Object result;
        try {
            context.startService(intent);
            result = Boolean.TRUE;
        } catch (Throwable th) {
            result = new ErrorResult(th);
        }
        // An ErrorResult becomes false, and otherwise the stored TRUE is returned.
        Object value = result instanceof ErrorResult ? Boolean.FALSE : result;
        return (Boolean) value;
    }

    public long peekLong() {
        // Behaves as an empty sequence: there is never a value to give.
        throw new NoSuchElementException();
    }

    public boolean supportsCodec(MediaCodecInfo.CodecCapabilities capabilities, String str) {
        return false;
    }

    /** The disk-cache factory that builds no cache: a new no-op disk cache (SubtitleCodecFactory kind 17). */
    public FileCache build() {
        return new SubtitleCodecFactory(17);
    }

    public MediaCodecInfo getCodecInfo(int i) {
        // Reads the platform codec list. i must be from 0 to getCodecCount() minus 1.
        return MediaCodecList.getCodecInfoAt(i);
    }

    @Override
    public void updateDigest(byte[] bArr, Object obj, MessageDigest messageDigest) {
    }

    public int getCodecCount() {
        return MediaCodecList.getCodecCount();
    }

    public long lastLong() {
        throw new NoSuchElementException();
    }

    public boolean isSecureAvcSupported(String str, String str2, MediaCodecInfo.CodecCapabilities capabilities) {
        // Ignores the capabilities and answers true only for the "secure-playback" feature with
        // the "video/avc" type.
        return "secure-playback".equals(str) && "video/avc".equals(str2);
    }

    public boolean needsRefresh() {
        return false;
    }

    @Override
    public boolean encodeToFile(Object obj, File file, Options options) {
        final FrameWrapper frameWrapper = (FrameWrapper) ((Resource) obj).get();
        try {
            // Writes through a read-only view, so the position of the frame sequence's own buffer
            // does not move.
            MappedFiles.writeToFile(frameWrapper.state.frameLoader.frameSequence.rawData.asReadOnlyBuffer(), file);
            return true;
        } catch (IOException e) {
            // 5 is Log.WARN. The failure is logged only when that level is enabled for the tag,
            // and false is returned either way.
            if (Log.isLoggable("GifEncoder", 5)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e);
                return false;
            }
            return false;
        }
    }

    @Override
    public Resource transform2(Resource resource, Options options) {
        ByteBuffer asReadOnlyBuffer = ((FrameWrapper) resource.get()).state.frameLoader.frameSequence.rawData.asReadOnlyBuffer();
        VarintReader fileReadHandler = null;
        if (!asReadOnlyBuffer.isReadOnly() && asReadOnlyBuffer.hasArray()) {
            fileReadHandler = new VarintReader(asReadOnlyBuffer.array(), asReadOnlyBuffer.arrayOffset(), asReadOnlyBuffer.limit());
        }
        // The backing array is used directly only when it is exactly the buffer's contents
        byte[] bArr = (fileReadHandler == null || fileReadHandler.state != 0 || fileReadHandler.varintLength != fileReadHandler.buffer.length) ? null : asReadOnlyBuffer.array();
        if (bArr == null) {
            // The copy reads a second read-only view reset to position 0, so every byte up to the
            // limit is copied and the shared buffer's position stays as it was.
            ByteBuffer slice = asReadOnlyBuffer.asReadOnlyBuffer();
            byte[] bArr2 = new byte[slice.limit()];
            ((Buffer) slice).position(0);
            slice.get(bArr2);
            bArr = bArr2;
        }
        return new ResourceHolder(bArr);
    }

    @Override
    public Object get() {
        // Each call gives a new LockedResource and shares no instance between calls.
        return new LockedResource();
    }

    public void reset() {
    }

    @Override
    public void onResult(int callbackCode, Object extras) {
        // Type 23 suppresses all logging. Any other type maps the code to a name, and unknown
        // codes such as 9 map to an empty name.
        if (this.type != 23) {
            String resultName;
            switch (callbackCode) {
                case 1:
                    resultName = "RESULT_INSTALL_SUCCESS";
                    break;
                case 2:
                    resultName = "RESULT_ALREADY_INSTALLED";
                    break;
                case 3:
                    resultName = "RESULT_UNSUPPORTED_ART_VERSION";
                    break;
                case 4:
                    resultName = "RESULT_NOT_WRITABLE";
                    break;
                case 5:
                    resultName = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                    break;
                case 6:
                    resultName = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                    break;
                case 7:
                    resultName = "RESULT_IO_EXCEPTION";
                    break;
                case 8:
                    resultName = "RESULT_PARSE_EXCEPTION";
                    break;
                case 10:
                    resultName = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                    break;
                case 11:
                    resultName = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                    break;
                default:
                    resultName = "";
                    break;
            }

            // Only codes 6, 7 and 8 are logged, as errors. For these, extras must be a Throwable
            // or null, or the cast throws ClassCastException.
            if (callbackCode == 6 || callbackCode == 7 || callbackCode == 8) {
                Log.e("ProfileInstaller", resultName, (Throwable) extras);
            }
        }
    }

    public boolean next() {
        return false;
    }

    public void onSeekMap(SeekMap seekMap) {
    }

    @Override
    public int probe(Options options) {
        // Always reports 1, whatever the options hold.
        return 1;
    }

    public TrackSink createSink(int i, int i2) {
        // Each call gives a new reader, so sinks share no state.
        return new ByteStreamReader();
    }

    public MediaHelper2(String id, int type) {
        this.type = type;
    }

    public MediaHelper2() {
        // The no-argument form fixes the type at 14.
        this.type = 14;
        ReadOnlyListIterator readOnlyListIterator = ImmutableList.EMPTY_ITERATOR;
        ImmutableObjectArray immutableObjectArray = ImmutableObjectArray.EMPTY;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
