/*
 * Adapts one wrapped delegate object to many unrelated roles: zip entry writer, MediaCodec input
 * queue, key set builder, profile-install result sink, listener set, SNTP load callback,
 * fixed-answer index, stream-to-file encoder and font loader. Each method casts delegate to the
 * type it needs, so an instance works only for the methods that match what its constructor stored,
 * and the others throw ClassCastException. The font methods pick the entry closest to weight 400
 * upright, copy its data into a temporary cache file, build a Typeface from that file and delete
 * the file. The int constructor creates an empty container chosen by kind, while the other
 * constructors store the object they are given.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import androidx.profileinstaller.ProfileInstallReceiver;

import androidx.media3.decoder.CryptoInfo;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.exoplayer.util.SntpClient;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompatHelper implements ResultCallback, TimelineSpans, Loader.Callback<Loader.Loadable>, InputBufferSink, LifecycleHooks, EventSink2, ProbeBase {
    /**
     * The single backing object; its runtime type decides which methods of this instance can be
     * called.
     */
    public final Object delegate;

    public CompatHelper(UUID uuid, int version, byte[] data) {
        // Only the UUID is kept as the delegate; version and data are not stored.
        this.delegate = uuid;
    }

    /**
     * Writes font resource i into a temporary cache file, builds the Typeface from that path and
     * deletes the file on every exit. Returns null when no cache file is available, when the write
     * reports false, or when creation throws a RuntimeException; any other Throwable is rethrown
     * after the file is deleted.
     */
    public Typeface createTypefaceFromCache(Context context, Resources resources, int i, String str) {
        File file = Closer.getCacheFile(context);
        if(file == null) {
            return null;
        }
        Typeface typeface = null;
        try {
            if(Closer.writeResource(file, resources, i)) {
                typeface = Typeface.createFromFile(file.getPath());
            }
        } catch(RuntimeException unused) {
            file.delete();
            return null;
        } catch(Throwable th) {
            file.delete();
            throw th;
        }
        file.delete();
        return typeface;
    }

    /**
     * Scores each font as 1 for italic plus twice its distance from weight 400, and keeps the
     * lowest score. Weight 400 upright scores 0; weight 700 italic scores 1 + 300*2 = 601; weight
     * 400 italic (1) beats weight 500 upright (200), so weight outweighs style. The comparison is
     * strict, so on a tie the earlier font wins. An empty array returns null.
     */
    public FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fonts) {
        FontsContractCompat.FontInfo best = null;
        int i = Integer.MAX_VALUE;
        for(FontsContractCompat.FontInfo font : fonts) {
            int i2 = (font.isItalic() ? 1 : 0) + (Math.abs(font.getWeight() - 400) * 2);
            if(best == null || i > i2) {
                best = font;
                i = i2;
            }
        }
        return best;
    }

    /**
     * Needs a ZipOutputStream delegate. Each call opens, fills and closes one entry, so successive
     * calls append entries in order; ZipOutputStream rejects a name that is already used with a
     * ZipException.
     */
    public void writeZipEntryBytes(String str, byte[] bytes) throws IOException {
        UtilsKt.checkParameterIsNotNull("name", str);
        UtilsKt.checkParameterIsNotNull("bytes", bytes);
        ZipOutputStream zipOutputStream = (ZipOutputStream)this.delegate;
        zipOutputStream.putNextEntry(new ZipEntry(str));
        zipOutputStream.write(bytes);
        zipOutputStream.closeEntry();
    }

    /**
     * Like writeZipEntryBytes, but the text is encoded with TextCharsets.utf8 before it is
     * written.
     */
    public void writeZipEntryText(String str, String str2) throws IOException {
        ZipOutputStream zipOutputStream = (ZipOutputStream)this.delegate;
        zipOutputStream.putNextEntry(new ZipEntry(str));
        byte[] bytes = str2.getBytes(TextCharsets.utf8);
        UtilsKt.checkNotNullParam("getBytes(...)", bytes);
        zipOutputStream.write(bytes);
        zipOutputStream.closeEntry();
    }

    /**
     * The span methods below return constants and ignore index; together with segmentAt, which
     * returns the delegate, they answer the same way for every index.
     */
    @Override
    public long getOffset(long index) {
        return 0L;
    }

    /**
     * Queues a clear input buffer on the MediaCodec delegate at offset 0. The parameter order
     * differs from the codec's, since the time comes before the flags there.
     */
    @Override
    public void writeEvent(int index, int size, int flags, long presentationTimeUs) {
        ((MediaCodec)this.delegate).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    @Override
    public long remainingSpan(long index, long duration) {
        return duration;
    }

    /**
     * The returned constant equals Long.MIN_VALUE + 1, whatever index and duration are given.
     */
    @Override
    public long ceilSpan(long index, long duration) {
        return -9223372036854775807L;
    }

    /**
     * Needs a KeySetBuilder delegate. True adds key i; false removes nothing, and getClass only
     * throws a NullPointerException when builder is null.
     */
    public void setEnabled(int i, boolean z) {
        KeySetBuilder builder = (KeySetBuilder)this.delegate;
        if(z) {
            builder.addKey(i);
        } else {
            builder.getClass();
        }
    }

    /**
     * Queues an encrypted buffer at offset 0, passing the framework form of the CryptoInfo to the
     * codec.
     */
    @Override
    public void writeFrame(int index, CryptoInfo cryptoData, long presentationTimeUs, int flags) {
        ((MediaCodec)this.delegate).queueSecureInputBuffer(index, 0, cryptoData.getFrameworkCryptoInfo(), presentationTimeUs, flags);
    }

    @Override
    public void flush() {
    }

    /**
     * Buffers are queued on the codec at once, so no queueing error can be pending.
     */
    @Override
    public void maybeThrowPendingError() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public long floorSpan(long index, long duration) {
        return 0L;
    }

    /**
     * Hands the bundle to MediaCodec.setParameters on the delegate.
     */
    @Override
    public void writeExtras(Bundle bundle) {
        ((MediaCodec)this.delegate).setParameters(bundle);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Picks the family entry with the same score as findBestFont: italic adds 1, and each unit of
     * distance from weight 400 adds 2. It returns null for an empty family. The chosen resource is
     * loaded through the cache file, and a non-null result is cached by key. The Typeface's
     * private native_instance handle is then read by reflection and mapped to the family in the
     * ConcurrentHashMap delegate.
     */
    public Typeface createTypefaceFromFamily(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry family, Resources resources) {
        FontResourcesParserCompat.FontFileResourceEntry[] entries = family.getEntries();
        int i = Integer.MAX_VALUE;
        FontResourcesParserCompat.FontFileResourceEntry best = null;
        for(FontResourcesParserCompat.FontFileResourceEntry entry : entries) {
            int i2 = (entry.isItalic() ? 1 : 0) + (Math.abs(entry.getWeight() - 400) * 2);
            if(best == null || i > i2) {
                best = entry;
                i = i2;
            }
        }
        if(best == null) {
            return null;
        }
        int resourceId = best.getResourceId();
        String fileName = best.getFileName();
        Typeface typeface = createTypefaceFromCache(context, resources, resourceId, fileName);
        if(typeface != null) {
            // The typeface cache's key: package, file, resource id and style 0.
            String key = resources.getResourcePackageName(resourceId) + '-' + fileName + '-' + resourceId + '-' + 0;
            Preconditions.cache.put(key, typeface);
        }
        // Stays 0 when the typeface is null or the field cannot be read, and 0 means no map entry
        // is written.
        long nativeInstance = 0;
        if(typeface != null) {
            try {
                Field declaredField = Typeface.class.getDeclaredField("native_instance");
                declaredField.setAccessible(true);
                nativeInstance = ((Number)declaredField.get(typeface)).longValue();
            } catch(IllegalAccessException e) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            } catch(NoSuchFieldException e2) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e2);
            }
        }
        // The long handle is boxed to a Long key, so a later lookup must use a Long too.
        if(nativeInstance != 0) {
            ((ConcurrentHashMap)this.delegate).put(nativeInstance, family);
        }
        return typeface;
    }

    @Override
    public void start() {
    }

    @Override
    public long clampSpan(long index, long duration) {
        return 0L;
    }

    @Override
    public void release() {
    }

    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public long scaleDown(long duration) {
        return 1L;
    }

    @Override
    public long spanBetween(long index, long duration) {
        return 1L;
    }

    /** The one segment is explicit. */
    @Override
    public boolean isSeekable() {
        return true;
    }

    /**
     * Stores the given object as the delegate; the caller picks which methods are then usable.
     */
    public CompatHelper(Object obj) {
        this.delegate = obj;
    }

    /**
     * Maps the result code to a label. Only codes 6, 7 and 8 log it, with obj cast to the
     * Throwable that is logged, so for those codes obj must be a Throwable or null. Code 9 and all
     * unlisted codes map to the empty label.
     */
    @Override
    public void onResult(int i, Object obj) {
        String str;
        switch(i) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
            default:
                str = "";
                break;
        }
        // Whatever the code, it is passed on to the ProfileInstallReceiver delegate after the
        // optional log.
        if(i == 6 || i == 7 || i == 8) {
            Log.e("ProfileInstaller", str, ((Throwable)obj));
        }
        ((ProfileInstallReceiver)this.delegate).setResultCode(i);
    }

    /**
     * Kinds 4, 9, 11 and 12 each create their own container; every other kind, negatives included,
     * gets a KeySetBuilder(1).
     */
    public CompatHelper(int kind) {
        switch(kind) {
            case 4: {
                this.delegate = new LinkedHashSet();
                return;
            }
            case 9: {
                this.delegate = new SubtitleCodecFactory(16);
                return;
            }
            case 11: {
                this.delegate = new SparseArray();
                return;
            }
            case 12: {
                this.delegate = new ConcurrentHashMap();
                return;
            }
            default: {
                this.delegate = new KeySetBuilder(1);
            }
        }
    }

    /**
     * Needs a delegate built with kind 4. It is synchronized on this instance, and removing a
     * route that is not in the set does nothing.
     */
    public synchronized void removeListener(Route route) {
        ((LinkedHashSet)this.delegate).remove(route);
    }

    @Override
    public void onLoadCanceled(Loader.Loadable task, long elapsed, long duration, boolean released) {
    }

    /**
     * Needs an SntpClient.InitializationCallback delegate. The callback hears exactly one outcome
     * per completed load.
     */
    @Override
    public void onLoadCompleted(Loader.Loadable task, long elapsed, long duration) {
        SntpClient.InitializationCallback tracker = (SntpClient.InitializationCallback)this.delegate;
        boolean flag;
        // The flag is read under BiliUtil.timeLock so that this thread sees the value another
        // thread wrote under the same lock.
        synchronized(BiliUtil.timeLock) {
            flag = BiliUtil.flagReady;
        }
        // When the flag is false, the failure carries an IOException wrapping a
        // ConcurrentModificationException.
        if(!flag) {
            IOException e = new IOException(new ConcurrentModificationException());
            tracker.onInitializationFailed(e);
        } else {
            tracker.onInitialized();
        }
    }

    @Override
    public RangedUri segmentAt(long index) {
        return (RangedUri)this.delegate;
    }

    /**
     * Reports the error once to the callback; errorCount is ignored.
     */
    @Override
    public Loader.LoadErrorAction onLoadError(Loader.Loadable task, long elapsed, long duration, IOException iOException, int errorCount) {
        ((SntpClient.InitializationCallback)this.delegate).onInitializationFailed(iOException);
        // DONT_RETRY keeps the Loader from retrying this load.
        return Loader.DONT_RETRY;
    }

    // Copies the stream into the file through a pooled buffer; false on I/O failure.
    @Override
    public boolean encodeToFile(Object data, File file, Options options) {
        // Needs an ArrayPool delegate. The input stream is read to its end but not closed here, so
        // the caller still owns it.
        InputStream input = (InputStream)data;
        ArrayPool pool = (ArrayPool)this.delegate;
        // The buffer is borrowed from the pool and handed back in the finally block on both
        // success and failure.
        byte[] buffer = (byte[])pool.get(65536, byte[].class);
        boolean success = false;
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            while(true) {
                int read = input.read(buffer);
                if(read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            // Closing inside the try makes a close failure return false; the second close in
            // finally covers the paths that exit early.
            output.close();
            success = true;
        } catch(IOException e) {
            Log.isLoggable("StreamEncoder", 3);
        } finally {
            if(output != null) {
                try {
                    output.close();
                } catch(IOException ignored) {
                }
            }
            pool.put(buffer);
        }
        return success;
    }

    public Typeface createFromFontInfos(Context context, FontsContractCompat.FontInfo[] fonts) {
        InputStream inputStream = null;
        // An empty array returns null before any stream is opened.
        if(fonts.length < 1) {
            return null;
        }
        FontsContractCompat.FontInfo font = findBestFont(fonts);
        try {
            // The best font's URI is opened through the content resolver; an IOException there or
            // while building the typeface returns null.
            inputStream = context.getContentResolver().openInputStream(font.getUri());
            return createFromStream(context, inputStream);
        } catch(IOException unused) {
            return null;
        } finally {
            // The stream is closed whether the typeface was built or not.
            Closer.closeQuietly(inputStream);
        }
    }

    public Typeface createFromFontInfoWithFallback(Context context, List list) {
        // Always throws, whatever the arguments.
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    /**
     * Works like createTypefaceFromCache but copies from the stream. It does not close the stream,
     * which stays with the caller, and createFromFontInfos closes it there.
     */
    public Typeface createFromStream(Context context, InputStream inputStream) {
        File file = Closer.getCacheFile(context);
        if(file == null) {
            return null;
        }
        Typeface typeface = null;
        try {
            if(Closer.writeStream(file, inputStream)) {
                typeface = Typeface.createFromFile(file.getPath());
            }
        } catch(RuntimeException unused) {
            file.delete();
            return null;
        } catch(Throwable th) {
            file.delete();
            throw th;
        }
        file.delete();
        return typeface;
    }
}
