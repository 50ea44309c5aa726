/*
 * Chooses the HLS segments and parts to load for a group of playlist variants. The constructor
 * sets up separate data sources for media and for keys, a TrackGroup over all formats, and a track
 * selection over the formats without flag 0x4000. buildChunks takes, for each selected track, the
 * tracker's playlist snapshot and the start position from resolveSeekPosition, and yields an
 * iterator over the remaining segments and parts. getChunkState checks a loaded part against the
 * current playlist. setUrl returns a key loader for a URI only when its key is not already in
 * keyCache.
 */
package app.core;

import androidx.media3.datasource.TransferListener;

import androidx.media3.datasource.DataSpec;

import androidx.media3.common.TrackGroup;

import androidx.media3.common.Format;

import android.net.Uri;
import android.util.Pair;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class HlsChunkSource {
  public boolean suspended;
  public RequestException fatalError;
  public Uri lastUri;
  /**
   * When set, resolveSeekPosition keeps the given load position instead of continuing from the
   * previous chunk's end time.
   */
  public boolean useLoadPosition;
  public boolean finished;
  public final SegmentReaderFactory segmentReaderFactory;
  public final HlsPlaylistTracker playlistTracker;
  public final Uri[] playlistUrls;
  public final Format[] playlistFormats;
  public final CompatHelper compatHelper;
  public final List extraItems;
  public final SessionId sessionId;
  public final ProtoWriter keyCache;
  public byte[] scratchSpace;
  public long lastTimeUs;
  public final DataSource mediaDataSource;
  public final DataSource keyDataSource;
  public final TrackGroup trackGroup;
  public TrackRenderer trackRenderer;

  public HlsChunkSource(SegmentReaderFactory segmentReaderFactory, HlsPlaylistTracker playlistTracker, Uri[] playlistUrls, Format[] playlistFormats, ProtoWriter dataSourceFactory, TransferListener transferListener, CompatHelper compatHelper, List extraItems, SessionId sessionId) {
    this.segmentReaderFactory = segmentReaderFactory;
    this.playlistTracker = playlistTracker;
    this.playlistUrls = playlistUrls;
    this.playlistFormats = playlistFormats;
    this.compatHelper = compatHelper;
    this.extraItems = extraItems;
    this.sessionId = sessionId;
    this.keyCache = new ProtoWriter(15);
    this.scratchSpace = Util.EMPTY_BYTE_ARRAY;
    // The time-unset sentinel, Long.MIN_VALUE + 1.
    this.lastTimeUs = -9223372036854775807L;
    this.mediaDataSource = ((Loader) dataSourceFactory.value).createDataSource();
    if (transferListener != null) {
      this.mediaDataSource.addTransferListener(transferListener);
    }

    this.keyDataSource = ((Loader) dataSourceFactory.value).createDataSource();
    this.trackGroup = new TrackGroup("", playlistFormats);
    ArrayList list = new ArrayList();
    for (int i = 0; i < playlistUrls.length; ++i) {
      // Only formats without flag 0x4000 are initially selectable.
      if ((playlistFormats[i].flags & 16384) == 0) {
        list.add(Integer.valueOf(i));
      }
    }

    this.trackRenderer = new DefaultTrackRenderer(this.trackGroup, Preconditions.toIntArray(list));
  }

  public final SegmentIterator[] buildChunks(SegmentChunk previous, long loadPositionUs) {
    // With no previous chunk this is -1, so every track counts as a switch.
    int previousTrackIndex = previous == null ? -1 : this.trackGroup.indexOf(previous.trackFormat);
    int length = this.trackRenderer.length();
    SegmentIterator[] iterators = new SegmentIterator[length];
    for (int i = 0; i < length; ++i) {
      // Maps the selection index to the track's index within the group, which also indexes
      // playlistUrls.
      int trackIndex = this.trackRenderer.getBufferedCount(i);
      Uri uri = this.playlistUrls[trackIndex];
      HlsPlaylistTracker tracker = this.playlistTracker;
      // Tracks without a usable snapshot get an empty iterator rather than being left out, so the
      // array keeps one entry per selected track.
      if (!tracker.isSnapshotUsable(uri)) {
        iterators[i] = SegmentIterator.EMPTY;
      } else {
        MediaPlaylist playlist = tracker.getPlaylistSnapshot(uri, false);
        playlist.getClass();
        long startOffsetUs = playlist.startTimeUs - tracker.initialStartTimeUs;
        Pair position = this.resolveSeekPosition(previous, trackIndex != previousTrackIndex, playlist, startOffsetUs, loadPositionUs);
        long sequence = (Long) position.first;
        int partIndex = (Integer) position.second;
        long mediaSequence = playlist.mediaSequence;
        List trailingParts = playlist.trailingParts;
        List segments = playlist.segments;
        // Converts the media sequence number into an index within the playlist window.
        int segmentIndex = (int) (sequence - mediaSequence);
        List list;
        // An index equal to segments.size() is allowed: it means every full segment is done and
        // only trailing parts remain.
        if (segmentIndex >= 0 && segments.size() >= segmentIndex) {
          ArrayList items = new ArrayList();
          if (segmentIndex < segments.size()) {
            // partIndex -1 starts at the whole segment. Part 0 adds the whole segment, and a later
            // part adds only the parts from there. Example: index 3, part 2 of 4 adds parts 2 and
            // 3, then segments 4 onward.
            if (partIndex != -1) {
              DownloadOwner segment = (DownloadOwner) segments.get(segmentIndex);
              if (partIndex == 0) {
                items.add(segment);
              } else if (partIndex < segment.parts.size()) {
                List parts = segment.parts;
                items.addAll(parts.subList(partIndex, parts.size()));
              }

              ++segmentIndex;
            }

            items.addAll(segments.subList(segmentIndex, segments.size()));
            // Once full segments were added, the trailing parts start from their first.
            partIndex = 0;
          }

          // Trailing parts are added only when the playlist declares a part duration.
          if (playlist.partDurationUs != -9223372036854775807L) {
            if (partIndex == -1) {
              partIndex = 0;
            }

            if (partIndex < trailingParts.size()) {
              items.addAll(trailingParts.subList(partIndex, trailingParts.size()));
            }
          }

          list = Collections.unmodifiableList(items);
        } else {
          ReadOnlyListIterator iterator = ImmutableList.EMPTY_ITERATOR;
          // A sequence outside the window gives an empty list.
          list = ImmutableObjectArray.EMPTY;
        }

        iterators[i] = new PlaylistSegmentIterator(startOffsetUs, list);
      }
    }

    return iterators;
  }

  /**
   * Returns 1 for whole-segment chunks and for parts before the window. It returns 0 when the part
   * is starred, 1 when the part's resolved URL equals the chunk's URI, and 2 otherwise, including
   * a part index beyond the list.
   */
  public final int getChunkState(SegmentChunk chunk) {
    int partIndex = chunk.partIndex;
    if (partIndex != -1) {
      int trackIndex = this.trackGroup.indexOf(chunk.trackFormat);
      Uri uri = this.playlistUrls[trackIndex];
      MediaPlaylist playlist = this.playlistTracker.getPlaylistSnapshot(uri, false);
      playlist.getClass();
      List segments = playlist.segments;
      int segmentIndex = (int) (chunk.chunkIndex - playlist.mediaSequence);
      if (segmentIndex >= 0) {
        List parts;
        // An index past the full segments means the part belongs to the trailing parts.
        if (segmentIndex < segments.size()) {
          parts = ((DownloadOwner) segments.get(segmentIndex)).parts;
        } else {
          parts = playlist.trailingParts;
        }

        if (partIndex < parts.size()) {
          FlaggedDownload part = (FlaggedDownload) parts.get(partIndex);
          if (part.starred) {
            return 0;
          }

          if (Util.areEqual(Uri.parse(MediaUtils.resolveUrl(playlist.baseUri, part.url)), chunk.dataSpec.uri)) {
            return 1;
          }
        }

        return 2;
      }
    }

    return 1;
  }

  /**
   * Returns a pair of media sequence and part index, where -1 means a whole segment.
   */
  public final Pair resolveSeekPosition(SegmentChunk previous, boolean switchingTrack, MediaPlaylist playlist, long startOffsetUs, long loadPositionUs) {
    int partIndex = -1;
    if (previous != null) {
      long chunkIndex = previous.chunkIndex;
      int previousPartIndex = previous.partIndex;
      if (!switchingTrack) {
        // Continue right after the previous chunk on the same track.
        if (previous.completed) {
          // A completed whole segment advances to the next chunk index. A completed part stays on
          // the same sequence with the next part. Example: sequence 10 part 2 gives (10, 3).
          return new Pair<>(previousPartIndex == -1 ? previous.getNextChunkIndex() : chunkIndex, previousPartIndex != -1 ? previousPartIndex + 1 : partIndex);
        }

        // An unfinished chunk on the same track is reloaded from the same position.
        return new Pair<>(chunkIndex, previousPartIndex);
      }
    }

    long durationUs = playlist.durationUs;
    List trailingParts = playlist.trailingParts;
    long mediaSequence = playlist.mediaSequence;
    List segments = playlist.segments;
    long endUs = durationUs + startOffsetUs;
    // A track switch resumes from where the previous chunk ended, unless useLoadPosition is set.
    if (previous != null && !this.useLoadPosition) {
      loadPositionUs = previous.endTimeUs;
    }

    // On a live playlist, a position at or past the end points just beyond the last segment, with
    // no part.
    if (!playlist.ended && loadPositionUs >= endUs) {
      return new Pair<>(mediaSequence + segments.size(), -1);
    }

    long targetUs = loadPositionUs - startOffsetUs;
    Long target = targetUs;
    boolean started = this.playlistTracker.started;
    int i = 0;
    // A floor search on relative start time, inclusive of equal values. It stays in bounds when
    // the tracker has not started or there is no previous chunk; otherwise it may return -1,
    // giving mediaSequence - 1.
    int segmentIndex = Util.binarySearchFloor(segments, target, true, !started || previous == null);
    long sequence = segmentIndex + mediaSequence;
    if (segmentIndex >= 0) {
      DownloadOwner segment = (DownloadOwner) segments.get(segmentIndex);
      List parts;
      // A target inside the found segment looks at its parts; a target past it looks at the
      // trailing parts.
      if (targetUs < segment.relativeStartTimeUs + segment.durationUs) {
        parts = segment.parts;
      } else {
        parts = trailingParts;
      }

      for (; i < parts.size(); ++i) {
        FlaggedDownload part = (FlaggedDownload) parts.get(i);
        if (targetUs < part.relativeStartTimeUs + part.durationUs) {
          // Only a locked part becomes the start point; otherwise partIndex stays -1 and the whole
          // segment is used.
          if (part.locked) {
            // Trailing parts belong to the sequence after the last full segment, hence the +1.
            sequence += parts == trailingParts ? 1L : 0L;
            partIndex = i;
          }

          break;
        }
      }
    }

    return new Pair<>(sequence, partIndex);
  }

  /**
   * Returns null both for a null URI and for a key already cached, so callers load nothing in
   * either case.
   */
  public final ByteArrayLoader setUrl(Uri uri, int trackIndex, boolean initSegment) {
    if (uri == null) {
      return null;
    }

    ProtoWriter cache = this.keyCache;
    // Removing and re-inserting the entry moves it to most recently used without loading again.
    byte[] key = (byte[]) ((LruMap) cache.value).remove(uri);
    if (key != null) {
      // Already cached: re-insert to refresh its position and load nothing.
      ((LruMap) cache.value).put(uri, key);
      return null;
    }

    Map map = Collections.EMPTY_MAP;
    // A GET request from offset 0 with unbounded length (-1) and flags 1.
    DataSpec dataSpec = new DataSpec(uri, 1, null, map, 0L, -1L, null, 1);
    Format format = this.playlistFormats[trackIndex];
    int size = this.trackRenderer.getSize();
    Object owner = this.trackRenderer.getOwner();
    // The shared scratch buffer and the key data source are handed to the loader, not copies.
    byte[] scratch = this.scratchSpace;
    DataSource source = this.keyDataSource;
    return new ByteArrayLoader(source, dataSpec, format, size, owner, scratch);
  }
}
