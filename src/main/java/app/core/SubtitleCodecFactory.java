/*
 * Groups many small media-pipeline roles in one class, with kind choosing behaviour where the
 * roles differ. The static helpers work out load-error retries, decode base64 image data URLs and
 * serialize cue lists into Parcel bytes. The subtitle role accepts eight MIME types, ranks them
 * and maps each to a media3 parser, throwing for any other type. The DRM role turns away formats
 * that carry DRM init data, while the extractor-output and file-cache roles do nothing or throw.
 * build and getInputType both switch on kind, and the loaders that build creates wrap instances
 * whose kind picks their input type.
 */
package app.core;

import androidx.media3.common.Format;
import androidx.media3.common.text.Cue;
import androidx.media3.datasource.DataSourceException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.drm.ErrorStateDrmSession;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.exoplayer.upstream.Loader;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.dvb.DvbParser;
import androidx.media3.extractor.text.pgs.PgsParser;
import androidx.media3.extractor.text.ssa.SsaParser;
import androidx.media3.extractor.text.subrip.SubripParser;
import androidx.media3.extractor.text.ttml.TtmlParser;
import androidx.media3.extractor.text.tx3g.Tx3gParser;
import androidx.media3.extractor.text.webvtt.Mp4WebvttParser;
import androidx.media3.extractor.text.webvtt.WebvttParser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class SubtitleCodecFactory implements MediaSourceFactory, UriLoader, SourceFactory, TouchTargetResolver, FileCache, MediaPipeline, ExtractorOutput, ProbeBase, ValueProvider {
    /**
     * Read only by build and getInputType; values not listed in their switches take each switch's
     * default.
     */
    public final int kind;

    public SubtitleCodecFactory(int i) {
        this.kind = i;
    }

    private final void consume(Object element) {
    }

    /**
     * Returns a delay in ms that grows by 1000 per earlier failure and caps at 5000: errorCount 1
     * gives 0, 3 gives 2000 and 7 gives 5000. Parsing errors, missing files, unexpected loader
     * errors and blocked cleartext HTTP return the same no-retry value as a 2008 source error.
     */
    public static long getRetryDelayMs(LoadErrorHandlingPolicy.LoadErrorInfo q) {
        Throwable error = q.exception;
        if (!(error instanceof ParsingException) && !(error instanceof FileNotFoundException) && !(error instanceof Loader.UnexpectedLoaderException) && !(error instanceof HttpDataSource.CleartextNotPermittedException)) {
            int defaultCode = DataSourceException.POSITION_OUT_OF_RANGE;
            // A source error with reason 2008 anywhere in the cause chain is not retried.
            for (; error != null; error = error.getCause()) {
                if (error instanceof DataSourceException && ((DataSourceException) error).reason == 2008) {
                    return -9223372036854775807L;
                }
            }
            return Math.min((q.errorCount - 1) * 1000, 5000);
        }
        return -9223372036854775807L;
    }

    /**
     * Acts only on HTTP responses 403, 404, 410, 416, 500 or 503. hasGap(1) is checked before
     * hasGap(2), and each gives its own fixed duration. Any other error, or one of those responses
     * when neither check passes, yields null.
     */
    public static ChunkHeader resolveErrorRetry(DualRange dualRange, LoadErrorHandlingPolicy.LoadErrorInfo q) {
        IOException iOException = q.exception;
        if (iOException instanceof HttpDataSource.InvalidResponseCodeException) {
            int i = ((HttpDataSource.InvalidResponseCodeException) iOException).responseCode;
            if (i == 403 || i == 404 || i == 410 || i == 416 || i == 500 || i == 503) {
                if (dualRange.hasGap(1)) {
                    return new ChunkHeader(1, 300000L);
                }
                if (dualRange.hasGap(2)) {
                    return new ChunkHeader(2, 60000L);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Accepts only strings that start with data:image and whose text before the first comma ends
     * in ;base64, as in data:image/png;base64,... It decodes everything after that comma with the
     * default Base64 flags. Each failing check throws IllegalArgumentException naming what was
     * wrong.
     */
    public static ByteArrayInputStream decodeDataUrl(String str) {
        if (!str.startsWith("data:image")) {
            throw new IllegalArgumentException("Not a valid image data URL.");
        }
        // 44 is the ASCII comma that separates the metadata from the payload.
        int indexOf = str.indexOf(44);
        if (indexOf != -1) {
            if (str.substring(0, indexOf).endsWith(";base64")) {
                return new ByteArrayInputStream(Base64.decode(str.substring(indexOf + 1), 0));
            }
            throw new IllegalArgumentException("Not a base64 image data URL.");
        }
        throw new IllegalArgumentException("Missing comma in data URL.");
    }

    /**
     * Turns each Cue into its serializable Bundle, stores the list under c and the long under d,
     * then marshals the Bundle through a pooled Parcel and recycles it. Every list element must be
     * a Cue, or the cast fails.
     */
    public static byte[] encode(List list, long value) {
        int size = list.size();
        ArrayList arrayList = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            arrayList.add(((Cue) list.get(i)).toSerializableBundle());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", arrayList);
        bundle.putLong("d", value);
        Parcel obtain = Parcel.obtain();
        obtain.writeBundle(bundle);
        byte[] marshall = obtain.marshall();
        obtain.recycle();
        return marshall;
    }

    public int mapLevel(int i) {
        return i == 7 ? 6 : 3;
    }

    @Override
    public File resolveFile(DigestUpdatable digestUpdatable) {
        return null;
    }

    @Override
    public Object load(Uri uri, InputStream inputStream) throws IOException {
        // Reads only the first line of the stream and parses it as an xs:dateTime, returning epoch
        // milliseconds boxed as Object.
        return androidx.media3.common.util.Util.parseXsDateTime(new BufferedReader(new InputStreamReader(inputStream)).readLine());
    }

    @Override
    public ResourceDecoder2 build(CallDispatcher factory) {
        // Kind 1 wraps a kind-0 factory, whose input type is ByteBuffer, and kind 3 wraps a kind-2
        // factory, whose input type is InputStream. Any other kind gets FallbackLoader(1).
        switch (this.kind) {
            case 1:
                return new MultiSourceLoader(0, new SubtitleCodecFactory(0));
            case 3:
                return new MultiSourceLoader(0, new SubtitleCodecFactory(2));
            default:
                return new FallbackLoader(1);
        }
    }

    @Override
    public void clear() {
    }

    @Override
    public UriLoader createSource(MediaItemSet mediaItemSet, MediaPlaylist mediaPlaylist) {
        return new PlaylistLoader(mediaItemSet, mediaPlaylist);
    }

    @Override
    public DrmSessionManager.DrmSessionReference createDecoder(MediaSourceEventDispatcher mediaSourceEventDispatcher, Format format) {
        return DrmSessionManager.DrmSessionReference.EMPTY;
    }

    @Override
    public void flush() {
    }

    @Override
    public boolean isEnabled(Format format) {
        String str = format.sampleMimeType;
        // Covers the same eight MIME types as resolve and getPriority, but a null or unlisted type
        // returns false here instead of throwing.
        return java.util.Objects.equals(str, "text/x-ssa") || java.util.Objects.equals(str, "text/vtt") || java.util.Objects.equals(str, "application/x-mp4-vtt") || java.util.Objects.equals(str, "application/x-subrip") || java.util.Objects.equals(str, "application/x-quicktime-tx3g") || java.util.Objects.equals(str, "application/pgs") || java.util.Objects.equals(str, "application/dvbsubs") || java.util.Objects.equals(str, "application/ttml+xml");
    }

    @Override
    public void setListener(Looper looper, SessionId sessionId) {
    }

    @Override
    public boolean encodeToFile(Object obj, File file, Options options) {
        // The object must be a ByteBuffer; a failed write returns false instead of propagating the
        // IOException.
        ByteBuffer byteBuffer = (ByteBuffer) obj;
        try {
            MappedFiles.writeToFile(byteBuffer, file);
            return true;
        } catch (IOException e) {
            Log.isLoggable("ByteBufferEncoder", 3);
            return false;
        }
    }

    public void onBitmapReady(BitmapPool bitmapPool, Bitmap bitmap) {
    }

    @Override
    public Object get() {
        // Returns a fresh empty list on every call, so callers never share one.
        return new ArrayList();
    }

    /**
     * This instance cannot serve as extractor output: endTracks, seekMap and track all throw
     * UnsupportedOperationException.
     */
    @Override
    public void endTracks() {
        UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException();
        throw unsupportedOperationException;
    }

    @Override
    public SubtitleParser resolve(Format format) {
        String str = format.sampleMimeType;
        // initializationData is passed only to the DVB, tx3g and SSA parsers; the others take
        // none.
        List list = format.initializationData;
        if (str != null) {
            switch (str) {
                case "application/dvbsubs":
                    return new DvbParser(list);
                case "application/pgs":
                    return new PgsParser();
                case "application/x-mp4-vtt":
                    return new Mp4WebvttParser();
                case "application/x-quicktime-tx3g":
                    return new Tx3gParser(list);
                case "application/x-subrip":
                    return new SubripParser();
                case "application/ttml+xml":
                    return new TtmlParser();
                case "text/vtt":
                    return new WebvttParser();
                case "text/x-ssa":
                    return new SsaParser(list);
            }
        }
        // Reached for a null MIME type or any type outside the eight listed, as in getPriority.
        throw new IllegalArgumentException(StringUtil.concatString("Unsupported MIME type: ", str));
    }

    @Override
    public int supportsFormat(Format format) {
        // Agrees with createSession: formats with DRM init data are flagged with 1 and get an
        // error session there.
        return format.drmInitData != null ? 1 : 0;
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrmSession createSession(MediaSourceEventDispatcher mediaSourceEventDispatcher, Format format) {
        if (format.drmInitData == null) {
            return null;
        }
        // A format with DRM data gets a session that is already in an error state, carrying an
        // UnsupportedDrmException with the unsupported-scheme reason.
        return new ErrorStateDrmSession(new DrmSession.DrmSessionException(new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME), 6001));
    }

    @Override
    public int getPriority(Format format) {
        // Ranks DVB, PGS, MP4 WebVTT and tx3g as 2, and SubRip, TTML, WebVTT and SSA as 1.
        String str = format.sampleMimeType;
        if (str != null) {
            switch (str) {
                case "application/dvbsubs":
                case "application/pgs":
                case "application/x-mp4-vtt":
                case "application/x-quicktime-tx3g":
                    return 2;
                case "application/x-subrip":
                case "application/ttml+xml":
                case "text/vtt":
                case "text/x-ssa":
                    return 1;
            }
        }
        throw new IllegalArgumentException(StringUtil.concatString("Unsupported MIME type: ", str));
    }

    @Override
    public void release() {
    }

    @Override
    public UriLoader createEmptySource() {
        // Builds a loader over MediaItemSet.EMPTY with no playlist, unlike createSource, which
        // takes both.
        return new PlaylistLoader(MediaItemSet.EMPTY, null);
    }

    @Override
    public void fetch(DigestUpdatable digestUpdatable, CacheWriter writer) {
    }

    public Class getInputType() {
        // Kinds 0, 2 and 28 give ByteBuffer, InputStream and ParcelFileDescriptor; any other kind
        // defaults to InputStream.
        switch (this.kind) {
            case 0:
                return ByteBuffer.class;
            case 2:
                return InputStream.class;
            case 28:
                return ParcelFileDescriptor.class;
            default:
                return InputStream.class;
        }
    }

    public void finish() {
    }

    @Override
    public TrackSink track(int i, int i2) {
        throw new UnsupportedOperationException();
    }
}
