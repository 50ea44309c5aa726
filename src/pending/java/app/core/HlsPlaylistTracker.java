/*
 * Tracks the playlists of an HLS stream through the loader callbacks. Once the master load
 * completes, onLoadCompleted builds the master view (wrapping a lone media playlist as a
 * one-variant master), makes the first variant primary, gives every media playlist URL its own
 * FileReceiver in bundlesByUri, and starts the primary load. getPlaylistSnapshot serves those
 * snapshots, can switch the primary URL and starts per-URL refreshes. The shared fields
 * primaryUri, primaryMediaPlaylist and masterPlaylist link these paths, so snapshot, usability and
 * blocking-parameter calls need onLoadCompleted to have run first.
 */
package app.core;

import androidx.media3.datasource.DataSourceException;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HlsPlaylistTracker implements LoaderCallback {

    public static final Dispatch mapCache = new Dispatch(16);
    public MediaSourceEventDispatcher eventDispatcher;
    public MediaItemSet masterPlaylist;
    public Handler handler;
    public final ProtoWriter loaderFactory;
    public EncodingResult loadErrorPolicy;
    public MediaPlaylist primaryMediaPlaylist;
    public final SubtitleCodecFactory loadErrorHandler;
    public boolean started;
    public final PlaylistParserFactory playlistParserFactory;
    public PrimaryPlaylistListener primaryPlaylistListener;
    public Uri primaryUri;
    /**
     * Keyed by media playlist Uri; lookups cast and use the entry directly, so an unregistered Uri
     * throws NullPointerException.
     */
    public final HashMap bundlesByUri;
    public final CopyOnWriteArrayList listeners;
    /**
     * Starts as -9223372036854775807L, the value this class uses for unset times and, in
     * onLoadError, for no retry.
     */
    public long initialStartTimeUs;

    public HlsPlaylistTracker(ProtoWriter loaderFactory, SubtitleCodecFactory loadErrorHandler, PlaylistParserFactory playlistParserFactory) {
        this.loaderFactory = loaderFactory;
        this.playlistParserFactory = playlistParserFactory;
        this.loadErrorHandler = loadErrorHandler;
        this.listeners = new CopyOnWriteArrayList<>();
        this.bundlesByUri = new HashMap<>();
        this.initialStartTimeUs = -9223372036854775807L;
    }

    public final MediaPlaylist getPlaylistSnapshot(Uri uri, boolean isForPlayback) {
        HashMap hashMap = this.bundlesByUri;
        MediaPlaylist mediaPlaylist = ((FileReceiver) hashMap.get(uri)).playlistSnapshot;
        // Only playback requests with a loaded snapshot can switch the primary or start
        // refreshing; other calls just return the stored snapshot, which may be null.
        if (mediaPlaylist != null && isForPlayback) {
            // Switches only to a URL that is one of the master's variants, and only while the
            // current primary has no end tag, so a finished primary stays primary.
            if (!uri.equals(this.primaryUri)) {
                List list = this.masterPlaylist.variants;
                for (int i = 0; i < list.size(); i++) {
                    if (uri.equals(((SourceInfo) list.get(i)).uri)) {
                        MediaPlaylist currentPrimary = this.primaryMediaPlaylist;
                        if (currentPrimary == null || !currentPrimary.hasEndTag) {
                            this.primaryUri = uri;
                            FileReceiver fileReceiver = (FileReceiver) hashMap.get(uri);
                            MediaPlaylist newPrimary = fileReceiver.playlistSnapshot;
                            // A new primary that is live or not yet loaded is fetched, with
                            // blocking-reload parameters when the current primary offers them; one
                            // that has already ended is adopted and reported to the listener at
                            // once.
                            if (newPrimary == null || !newPrimary.hasEndTag) {
                                fileReceiver.loadPlaylistInternal(appendBlockingParams(uri));
                            } else {
                                this.primaryMediaPlaylist = newPrimary;
                                this.primaryPlaylistListener.onPrimaryPlaylistRefreshed(newPrimary);
                            }
                        }
                        break;
                    }
                }
            }
            FileReceiver receiver = (FileReceiver) hashMap.get(uri);
            MediaPlaylist snapshot = receiver.playlistSnapshot;
            // Activates a receiver only once; a first activation with a live snapshot starts
            // loadPlaylist(true), while ended playlists are not refreshed.
            if (!receiver.active) {
                receiver.active = true;
                if (snapshot != null && !snapshot.hasEndTag) {
                    receiver.loadPlaylist(true);
                }
            }
        }
        // Returns the snapshot read on entry, not any playlist loaded during this call.
        return mediaPlaylist;
    }

    public final Uri appendBlockingParams(Uri uri) {
        MediaPlaylist mediaPlaylist = this.primaryMediaPlaylist;
        // Adds the rendition report's position and, unless sizeBytes is -1, its size as query
        // parameters, only when the primary allows blocking reloads and has a report for this URI;
        // otherwise the URI is returned unchanged.
        if (mediaPlaylist != null && mediaPlaylist.serverControl.canBlockReload) {
            UriRange uriRange = (UriRange) mediaPlaylist.renditionReports.get(uri);
            if (uriRange != null) {
                Uri.Builder buildUpon = uri.buildUpon();
                buildUpon.appendQueryParameter("", String.valueOf(uriRange.position));
                int sizeBytes = uriRange.sizeBytes;
                if (sizeBytes != -1) {
                    buildUpon.appendQueryParameter("", String.valueOf(sizeBytes));
                }
                return buildUpon.build();
            }
        }
        return uri;
    }

    public final boolean isSnapshotUsable(Uri uri) {
        FileReceiver fileReceiver = (FileReceiver) this.bundlesByUri.get(uri);
        if (fileReceiver.playlistSnapshot != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The freshness window is the playlist duration or 30 s, whichever is longer; e.g. a
            // 12 s playlist loaded 40 s ago is stale, one loaded 20 s ago is usable.
            long max = Math.max(30000L, Util.usToMs(fileReceiver.playlistSnapshot.durationUs));
            MediaPlaylist mediaPlaylist = fileReceiver.playlistSnapshot;
            if (mediaPlaylist.hasEndTag) {
                return true;
            }
            int playlistType = mediaPlaylist.playlistType;
            // Playlists with an end tag or of type 1 or 2 stay usable regardless of age; others
            // expire after the window.
            if (playlistType != 2 && playlistType != 1 && fileReceiver.lastSnapshotLoadMs + max <= elapsedRealtime) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onLoadCanceled(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        ParsingLoadable parsingLoadable = (ParsingLoadable) loadable;
        LoadEventInfo loadEventInfo = new LoadEventInfo(parsingLoadable.dataSpec, parsingLoadable.dataSource.lastOpenedUri, loadDurationMs, parsingLoadable.dataSource.bytesRead);
        this.loadErrorHandler.getClass();
        // Reported as data type 4 with unset start and end times.
        this.eventDispatcher.loadCanceled(loadEventInfo, 4, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    @Override
    public final void onLoadCompleted(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs) {
        ParsingLoadable parsingLoadable = (ParsingLoadable) loadable;
        MediaItemSet mediaItemSet;
        Playlist playlist = (Playlist) parsingLoadable.result;
        boolean isMediaPlaylist = playlist instanceof MediaPlaylist;
        if (isMediaPlaylist) {
            // a single media playlist is wrapped into a master playlist with one variant
            String str = playlist.baseUri;
            // The media playlist's base URI becomes the single variant, with format id 0 and the
            // HLS MIME type.
            Uri uri = Uri.parse(str);
            FormatBuilder formatBuilder = new FormatBuilder();
            formatBuilder.id = "0";
            formatBuilder.containerMimeType = MimeTypes.normalizeMimeType("application/x-mpegURL");
            Format2 format = new Format2(formatBuilder);
            List emptyList = Collections.EMPTY_LIST;
            mediaItemSet = new MediaItemSet("", emptyList, Collections.singletonList(new SourceInfo(uri, format, null, null, null, null)), emptyList, emptyList, emptyList, emptyList, null, null, false, Collections.EMPTY_MAP, emptyList);
        } else {
            mediaItemSet = (MediaItemSet) playlist;
        }
        this.masterPlaylist = mediaItemSet;
        // The primary always starts as the first variant, whichever kind of playlist was loaded.
        this.primaryUri = ((SourceInfo) mediaItemSet.variants.get(0)).uri;
        this.listeners.add(new FirstPrimaryMediaPlaylistListener(this));
        List<Uri> list = mediaItemSet.mediaPlaylistUrls;
        int size = list.size();
        // One FileReceiver per media playlist URL; a repeated URL replaces the earlier receiver.
        for (int i = 0; i < size; i++) {
            Uri uri = list.get(i);
            FileReceiver fileReceiver = new FileReceiver(this, uri);
            this.bundlesByUri.put(uri, fileReceiver);
        }
        ByteCountingDataSource byteCountingDataSource = parsingLoadable.dataSource;
        LoadEventInfo loadEventInfo = new LoadEventInfo(parsingLoadable.dataSpec, byteCountingDataSource.lastOpenedUri, loadDurationMs, byteCountingDataSource.bytesRead);
        FileReceiver primaryReceiver = (FileReceiver) this.bundlesByUri.get(this.primaryUri);
        // A lone media playlist is already loaded, so it goes straight to its receiver; for a real
        // master the primary variant is fetched.
        if (isMediaPlaylist) {
            primaryReceiver.processLoadedPlaylist((MediaPlaylist) playlist, loadEventInfo);
        } else {
            primaryReceiver.loadPlaylist(false);
        }
        this.loadErrorHandler.getClass();
        this.eventDispatcher.loadCompleted(loadEventInfo, 4, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    @Override
    public final LoadErrorAction onLoadError(Loadable loadable, long elapsedRealtimeMs, long loadDurationMs, IOException iOException, int errorCount) {
        long retryDelayMs;
        boolean dontRetry;
        ParsingLoadable parsingLoadable = (ParsingLoadable) loadable;
        LoadEventInfo loadEventInfo = new LoadEventInfo(parsingLoadable.dataSpec, parsingLoadable.dataSource.lastOpenedUri, loadDurationMs, parsingLoadable.dataSource.bytesRead);
        int dataType = parsingLoadable.type;
        this.loadErrorHandler.getClass();
        // Parsing errors, missing files, cleartext-not-permitted and unexpected loader errors are
        // never retried.
        if (!(iOException instanceof ParsingException) && !(iOException instanceof FileNotFoundException) && !(iOException instanceof CleartextNotPermittedException)) {
            if (iOException instanceof UnexpectedLoaderException) {
                retryDelayMs = -9223372036854775807L;
            } else {
                // errors with reason 2008 anywhere in the cause chain are not retried
                Throwable cause = iOException;
                // Walks the cause chain until it ends or a matching DataSourceException is found.
                while (true) {
                    if (cause == null) {
                        // Back-off grows 1 s per earlier error, capped at 5 s; e.g. errorCount 1
                        // gives 0 ms, 3 gives 2000 ms, 7 gives 5000 ms.
                        retryDelayMs = Math.min((errorCount - 1) * 1000, 5000);
                        break;
                    }
                    if ((cause instanceof DataSourceException) && ((DataSourceException) cause).reason == 2008) {
                        retryDelayMs = -9223372036854775807L;
                        break;
                    }
                    cause = cause.getCause();
                }
            }
        } else {
            retryDelayMs = -9223372036854775807L;
        }
        // The unset-time value serves as the no-retry marker.
        if (retryDelayMs != -9223372036854775807L) {
            dontRetry = false;
        } else {
            dontRetry = true;
        }
        this.eventDispatcher.loadError(loadEventInfo, dataType, iOException, dontRetry);
        if (dontRetry) {
            return EncodingResult.DONT_RETRY;
        }
        // Retry after retryDelayMs; the error has already been reported to the dispatcher.
        return new LoadErrorAction(0, retryDelayMs, false);
    }
}
