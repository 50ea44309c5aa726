package app.core;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public final class MediaItem {

  public static final int g;

  public final String mediaId;
  public final LocalSource localConfiguration;
  public final LiveSettings liveConfiguration;
  public final MediaInfo mediaMetadata;
  public final ClipSettings clippingConfiguration;
  public final RequestInfo requestMetadata;

  static {
    g = 0;
    ClipBuilder clipBuilder = new ClipBuilder();
    LiveConfigBuilder liveBuilder = new LiveConfigBuilder();
    clipBuilder.build();
    liveBuilder.build();
    StringHelpers.radixKeys(0, 1, 2, 3, 4);
    MediaUtil.intToKey(5);
  }

  public MediaItem(
      String mediaId,
      ClipSettings clippingConfiguration,
      LocalSource localConfiguration,
      LiveSettings liveConfiguration,
      MediaInfo mediaMetadata,
      RequestInfo requestMetadata) {
    this.mediaId = mediaId;
    this.localConfiguration = localConfiguration;
    this.liveConfiguration = liveConfiguration;
    this.mediaMetadata = mediaMetadata;
    this.clippingConfiguration = clippingConfiguration;
    this.requestMetadata = requestMetadata;
  }

  /** Returns an instance with the given URI and {@link #mediaId} set to an empty string. */
  public static MediaItem fromUri(Uri uri) {
    ClipBuilder clipBuilder = new ClipBuilder();
    List streamKeys = Collections.EMPTY_LIST;
    ImmutableList subtitles = ImmutableObjectArray.EMPTY;
    LiveConfigBuilder liveBuilder = new LiveConfigBuilder();
    RequestInfo requestMetadata = RequestInfo.EMPTY;
    // A null uri leaves localConfiguration null.
    LocalSource localConfiguration =
        uri != null
            ? new LocalSource(uri, null, null, streamKeys, subtitles, -9223372036854775807L)
            : null;
    return new MediaItem(
        /* mediaId= */ "",
        new ClipSettings(clipBuilder),
        localConfiguration,
        new LiveSettings(liveBuilder),
        MediaInfo.EMPTY,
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
    // The local configuration and both metadata fields may be null. clippingConfiguration and
    // liveConfiguration must not be.
    return MediaUtil.areEqual(mediaId, other.mediaId)
        && clippingConfiguration.equals(other.clippingConfiguration)
        && MediaUtil.areEqual(localConfiguration, other.localConfiguration)
        && liveConfiguration.equals(other.liveConfiguration)
        && MediaUtil.areEqual(mediaMetadata, other.mediaMetadata)
        && MediaUtil.areEqual(requestMetadata, other.requestMetadata);
  }

  @Override
  public int hashCode() {
    // mediaId, liveConfiguration, clippingConfiguration and mediaMetadata must be non-null here,
    // although equals tolerates a null mediaId and metadata.
    int result = mediaId.hashCode();
    result = 31 * result + (localConfiguration != null ? localConfiguration.hashCode() : 0);
    result = 31 * result + liveConfiguration.hashCode();
    result = 31 * result + clippingConfiguration.hashCode();
    result = 31 * result + mediaMetadata.hashCode();
    // The request metadata adds nothing to the hash.
    return 31 * result;
  }
}
