/*
 * Collects several small interface implementations and static helpers in one class; only build
 * reads the codecType fixed at construction. build turns codecType into a model loader,
 * configureAndStart and createCodec create, configure and start a MediaCodec by name, and load
 * fills ClockSync's shared value once under two locks. The static helpers filter and order codec
 * families, look up quality profiles, format seconds and turn a category key into a localized
 * label. Several of the other interface methods are empty or return fixed values such as -1,
 * false, 1 or an unset-time seek map.
 */
package app.core;

import androidx.media3.common.Format;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.text.SubtitleParser;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class CodecFactory implements ValueProvider, ScrollListener2, Loadable, StreamSource4, MediaSourceFactory, TouchTargetResolver, Refreshable {
    public final int codecType;

    public CodecFactory(int codecType) {
        this.codecType = codecType;
    }

    /**
     * Returns HEVC, AVC and AV1 minus the family whose id is i (none is removed when i is AUTO's
     * id), sorted by a KeyComparator over hwFamilies when that set is non-empty, with a null entry
     * placed first; e.g. i equal to AVC's id with an empty set gives [null, HEVC, AV1].
     */
    public static ArrayList filterFamilies(int i, Set set) {
        UtilsKt.checkParameterIsNotNull("hwFamilies", set);
        Iterable asList = ArrayUtils.asList(new CodecFamily[]{CodecFamily.HEVC, CodecFamily.AVC, CodecFamily.AV1});
        ArrayList arrayList = new ArrayList();
        for (Object next : asList) {
            CodecFamily codecFamily = CodecFamily.AUTO;
            if (((CodecFamily) next).id == i && i != codecFamily.id) {
                continue;
            }
            arrayList.add(next);
        }
        List sorted = arrayList;
        if (!set.isEmpty()) {
            sorted = CollectionUtils.sortedWith(arrayList, new KeyComparator(11, set));
        }
        return CollectionUtils.plus(UtilsKt.singletonListOf(null), sorted);
    }

    public static QualityDesc getProfile(int i) {
        return (QualityDesc) QualityDesc.byId.get(i);
    }

    /**
     * Returns QualityDesc.families itself, so every caller shares that one set.
     */
    public static Set getProfileSet() {
        return QualityDesc.families;
    }

    // Formats a number of seconds as two-digit minutes and seconds.
    public static final String formatMinutesSeconds(double seconds) {
        // Minutes are not capped at 59 and both parts truncate: 125.7 gives 2 and 5, and 3725
        // gives 62 and 5.
        double secondsPerMinute = 60;
        return DrawableUtils.concat(StringUtils2.padStart(String.valueOf((int) (seconds / secondsPerMinute)), 2), ":", StringUtils2.padStart(String.valueOf((int) (seconds % secondsPerMinute)), 2));
    }

    /**
     * Finds the first category whose first element equals str and resolves its second element as a
     * string resource through a localized context; when no category matches, str comes back
     * unchanged.
     */
    public static String resolveLabel(String str) {
        Object obj;
        Iterator it = SponsorBlockPlugin.categories.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (UtilsKt.areEqual(((SaveResult) obj).first, str)) {
                break;
            }
        }
        SaveResult faceEntry = (SaveResult) obj;
        if (faceEntry != null) {
            int intValue = ((Number) faceEntry.second).intValue();
            Context context = AppContextHolder.localContext;
            // The localized context is built from appContext by LocaleUtils2.wrapContext only on
            // first use and then cached in AppContextHolder.localContext.
            if (context == null) {
                Locale locale = LocaleUtils2.CHINESE_LOCALE;
                Context context2 = AppContextHolder.appContext;
                if (context2 == null) {
                    UtilsKt.throwUninitialized("appCtx");
                    throw null;
                }
                context = LocaleUtils2.wrapContext(context2);
                AppContextHolder.localContext = context;
            }
            String string = context.getString(intValue);
            UtilsKt.checkNotNullParam("getString(...)", string);
            return string;
        }
        return str;
    }

    @Override
    public void cancel() {
    }

    /**
     * Each call returns a new DigestWrapper over its own SHA-256 MessageDigest; a missing
     * algorithm surfaces as a RuntimeException.
     */
    @Override
    public Object get() {
        try {
            return new DigestWrapper(MessageDigest.getInstance("SHA-256"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public SubtitleParser resolve(Format format) {
        // Every format is rejected with this exception.
        throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public void load() throws IOException {
        // Fetches the shared value once; later calls return early.
        synchronized (ClockSync.loadLock) {
            // loadLock limits concurrent callers to one fetch, while valueLock guards only value
            // and loaded and is not held during the fetch itself.
            Object valueLock = ClockSync.valueLock;
            synchronized (valueLock) {
                if (ClockSync.loaded) {
                    return;
                }
            }
            // If fetch throws, loaded stays false, so a later load tries again.
            long fetched = ClockSync.fetch();
            synchronized (valueLock) {
                ClockSync.value = fetched;
                ClockSync.loaded = true;
            }
        }
    }

    @Override
    public void onScrollLimit(int i, int i2, int i3, boolean z) {
    }

    @Override
    public void onScrollProgress(int i, int i2, int i3, int i4) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void reset() {
    }

    @Override
    public long readAt(ExtractorInput extractorInput) {
        return -1L;
    }

    @Override
    public SeekMap getTimeline() {
        // -9223372036854775807L is Media3's unset time, C.TIME_UNSET.
        return new SegmentSeekMap(-9223372036854775807L);
    }

    @Override
    public void seekTo(long j) {
    }

    @Override
    public boolean isEnabled(Format format) {
        return false;
    }

    @Override
    public int getPriority(Format format) {
        return 1;
    }

    @Override
    public ResourceDecoder2 build(CallDispatcher callDispatcher) {
        // Types 6, 7 and 8 wrap a Uri loader for AssetFileDescriptor, ParcelFileDescriptor or
        // InputStream data, 14 wraps a GlideUrl stream loader with second argument 1, and any
        // other type, including 13 from the int[] constructor, gets an HttpUriLoader.
        switch (this.codecType) {
            case 6:
                return new ModelLoaderAdapter(callDispatcher.buildLoader(Uri.class, AssetFileDescriptor.class), 0);
            case 7:
                return new ModelLoaderAdapter(callDispatcher.buildLoader(Uri.class, ParcelFileDescriptor.class), 0);
            case 8:
                return new ModelLoaderAdapter(callDispatcher.buildLoader(Uri.class, InputStream.class), 0);
            case 14:
                return new ModelLoaderAdapter(callDispatcher.buildLoader(GlideUrl.class, InputStream.class), 1);
            default:
                return new HttpUriLoader(callDispatcher.buildLoader(GlideUrl.class, InputStream.class));
        }
    }

    /**
     * Configures with the config's format, surface and crypto and flags 0, so not as an encoder;
     * on an IOException or RuntimeException a codec already created is released before the
     * exception is rethrown, so a failed start holds no codec.
     */
    public CodecWrapper configureAndStart(CodecConfig codecConfig) throws IOException {
        MediaCodec createCodec = null;
        try {
            createCodec = createCodec(codecConfig);
            Trace.beginSection("configureCodec");
            MediaFormat mediaFormat = codecConfig.format;
            createCodec.configure(mediaFormat, codecConfig.surface, codecConfig.crypto, 0);
            Trace.endSection();
            Trace.beginSection("startCodec");
            createCodec.start();
            Trace.endSection();
            return new EncodingResult(createCodec);
        } catch (IOException | RuntimeException e) {
            if (createCodec != null) {
                createCodec.release();
            }
            throw e;
        }
    }

    /**
     * Creates the codec by the exact name in codecConfig.codec, inside a trace section named after
     * it.
     */
    public static MediaCodec createCodec(CodecConfig codecConfig) throws IOException {
        String str = codecConfig.codec.name;
        Trace.beginSection("createCodec:" + str);
        MediaCodec createByCodecName = MediaCodec.createByCodecName(str);
        Trace.endSection();
        return createByCodecName;
    }

    /**
     * A linear search over CodecFamily.values; an id with no match yields AUTO, never null.
     */
    public static CodecFamily findFormatById(int i) {
        Object obj;
        EnumList values = CodecFamily.values;
        Iterator it = values.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((CodecFamily) obj).id == i) {
                break;
            }
        }
        CodecFamily codecFamily = (CodecFamily) obj;
        return codecFamily == null ? CodecFamily.AUTO : codecFamily;
    }

    /**
     * Always sets codecType 13, which build sends to its default HttpUriLoader branch.
     */
    public CodecFactory(int[] iArr) {
        this.codecType = 13;
        if (iArr != null) {
            int i = IntArrayHolder.marker;
            if (iArr.length != 0) {
                // The copied array is not stored.
                new IntArrayHolder(Arrays.copyOf(iArr, iArr.length));
            }
        } else {
            int i2 = IntArrayHolder.marker;
        }
    }

    public static ArrayList getAllProfiles() {
        return QualityDesc.qualities;
    }
}
