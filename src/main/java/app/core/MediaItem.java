/*
 * Describes one playable item as an immutable set of parts: an id, a local source, live and
 * clipping settings, metadata and request metadata. fromUri builds an item from a URI with default
 * builders and empty lists. Equality and hashing compare items by these parts.
 */
package app.core;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class MediaItem {

  public static final int g;

  public final String mediaId;
  public final LocalSource localConfiguration;
  public final PlaybackWindow liveConfiguration;
  public final MediaMetadata2 mediaMetadata;
  public final DefaultLoader clippingConfiguration;
  public final Sentinel2 requestMetadata;

  static {
    g = 0;
    Stamp clipBuilder = new Stamp();
    PlaybackWindowBuilder liveBuilder = new PlaybackWindowBuilder();
    clipBuilder.toSnapshot();
    liveBuilder.build();
    FieldKeys.intToKeys(0, 1, 2, 3, 4);
    MediaUtil.intToKey(5);
  }

  /**
   * The clipping configuration is the second argument, although its field is declared last, so
   * callers must pass it before the local configuration.
   */
  public MediaItem(
      String mediaId,
      DefaultLoader clippingConfiguration,
      LocalSource localConfiguration,
      PlaybackWindow liveConfiguration,
      MediaMetadata2 mediaMetadata,
      Sentinel2 requestMetadata) {
    this.mediaId = mediaId;
    this.localConfiguration = localConfiguration;
    this.liveConfiguration = liveConfiguration;
    this.mediaMetadata = mediaMetadata;
    this.clippingConfiguration = clippingConfiguration;
    this.requestMetadata = requestMetadata;
  }

  /** Returns an instance with the given URI and {@link #mediaId} set to an empty string. */
  public static MediaItem fromUri(Uri uri) {
    Stamp clipBuilder = new Stamp();
    List streamKeys = Collections.EMPTY_LIST;
    ImmutableList subtitles = ImmutableObjectArray.EMPTY;
    PlaybackWindowBuilder liveBuilder = new PlaybackWindowBuilder();
    Sentinel2 requestMetadata = Sentinel2.EMPTY;
    LocalSource localConfiguration =
        uri != null
            ? new LocalSource(uri, null, null, streamKeys, subtitles, -9223372036854775807L)
            : null;
    return new MediaItem(
        /* mediaId= */ "",
        new DefaultLoader(clipBuilder),
        localConfiguration,
        new PlaybackWindow(liveBuilder),
        MediaMetadata2.EMPTY,
        requestMetadata);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MediaItem)) {
      return false;
    }

    MediaItem other = (MediaItem) obj;
    // Clipping and live configuration are called directly, so they must be non-null; the other
    // parts go through the helper.
    return MediaUtil.areEqual(mediaId, other.mediaId)
        && clippingConfiguration.equals(other.clippingConfiguration)
        && MediaUtil.areEqual(localConfiguration, other.localConfiguration)
        && liveConfiguration.equals(other.liveConfiguration)
        && MediaUtil.areEqual(mediaMetadata, other.mediaMetadata)
        && MediaUtil.areEqual(requestMetadata, other.requestMetadata);
  }

  @Override
  public int hashCode() {
    // The mediaId field must be non-null here, and fromUri supplies an empty string. Items that
    // differ only in request metadata get the same hash, which still agrees with equals.
    int result = mediaId.hashCode();
    result = 31 * result + (localConfiguration != null ? localConfiguration.hashCode() : 0);
    result = 31 * result + liveConfiguration.hashCode();
    result = 31 * result + clippingConfiguration.hashCode();
    result = 31 * result + mediaMetadata.hashCode();
    // The request metadata adds nothing to the hash.
    return 31 * result;
  }
}
