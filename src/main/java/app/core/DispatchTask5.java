/*
 * Acts as a multi-purpose callback whose kind and two object slots decide what each interface
 * method does. accept hands a track snapshot, together with a format, load data, payload or media
 * metadata, to a PlaybackEventListener. createCandidates builds one candidate per format of a
 * track group: kind 5 builds video candidates marked with a pixel limit, and any other kind builds
 * TrackCandidates for a language. invoke forwards an analytics iteration step, and
 * createDataSource adds two transfer listeners to an upstream factory's source. Each method casts
 * first and second to its own types, so a task has to be built for the method that will call it.
 */
package app.core;

import android.graphics.Point;

import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class DispatchTask5
  implements CandidateFactory, Consumer, ListenerSet.IterationFinishedEvent, DataSource.Factory {
  /**
   * Set to 1 or 3 by the typed constructors and to the caller's value otherwise. accept and
   * createCandidates read it; invoke and createDataSource do not.
   */
  public final int kind;
  public final Object first;
  public final Object second;

  /**
   * Kind 1, for accept's stream switch; only the snapshot and format are kept.
   */
  public DispatchTask5(TrackSnapshot snapshot, Format format, DecoderReuseEvaluation parameters)
  {
    kind = 1;
    this.first = snapshot;
    this.second = format;
  }

  /**
   * Kind 3, for accept's event dispatch; only the snapshot and payload are kept.
   */
  public DispatchTask5(TrackSnapshot snapshot, Object payload, long time)
  {
    kind = 3;
    this.first = snapshot;
    this.second = payload;
  }

  /**
   * The generic form, the only constructor that can build kinds 2 and 5 or the
   * collector-and-player and factory-and-activity pairs that invoke and createDataSource cast.
   */
  public DispatchTask5(Object first, Object second, int kind)
  {
    this.kind = kind;
    this.first = first;
    this.second = second;
  }

  @Override
  public void accept(Object listener)
  {
    // Every kind other than 1, 2 and 3 falls through to onMediaLoaded. For any other kind, second
    // must be a MediaMetadata when accept runs.
    switch (kind)
    {
    case 1:
      ((PlaybackEventListener)listener).onStreamSwitched((TrackSnapshot)first, (Format)second);
      return;
    case 2:
      ((PlaybackEventListener)listener).onMediaPeriodCreated((TrackSnapshot)first, (LoadData)second);
      return;
    case 3:
      ((PlaybackEventListener)listener).onEventDispatched((TrackSnapshot)first, second);
      return;
    default:
      ((PlaybackEventListener)listener).onMediaLoaded((TrackSnapshot)first, (MediaMetadata)second);
      return;
    }
  }

  @Override
  public ImmutableObjectArray createCandidates(int rendererIndex, TrackGroup group, int[] formatSupport)
  {
    int kind = this.kind;
    Object second = this.second;
    // Both branches need first to be a ConfigOptions.
    ConfigOptions parameters = (ConfigOptions)first;
    switch (kind)
    {
    case 5:
    {
      // Kind 5 needs second to be an int array indexed by renderer; this renderer's entry goes to
      // every candidate.
      int rendererSupport = ((int[])second)[rendererIndex];
      // The parameters' viewport: channels and sampleRate are its width and height, enabled tells
      // whether its orientation may change.
      int viewportWidth = parameters.channels;
      int viewportHeight = parameters.sampleRate;
      boolean orientationMayChange = parameters.enabled;
      int maxPixels;
      // maxPixels ends as the pixel count of the smallest format that fills the viewport to 98
      // percent on both axes. It stays MAX_VALUE, which means no limit, when the viewport is unset
      // or no format qualifies.
      if ((viewportWidth != Integer.MAX_VALUE) && (viewportHeight != Integer.MAX_VALUE))
      {
        maxPixels = Integer.MAX_VALUE;
        for (int index = 0; index < group.length; index++)
        {
          Format format = group.getFormat(index);
          int width = format.width;
          int height = format.height;
          // Formats with unknown or non-positive size cannot set the limit.
          if ((width > 0) && (height > 0))
          {
            int targetWidth;
            int targetHeight;
            // Swap the viewport when the orientations of format and viewport differ
            if ((orientationMayChange) && ((width > height) != (viewportWidth > viewportHeight)))
            {
              targetHeight = viewportWidth;
              targetWidth = viewportHeight;
            }
            else
            {
              targetWidth = viewportWidth;
              targetHeight = viewportHeight;
            }
            // The cross products compare aspect ratios without division: the format is fitted to
            // the viewport on its tighter axis, with the other side rounded up. With a 1920x1080
            // viewport, 1280x720 fits to 1920x1080 but fails the 98 percent width check of 1881.
            // 1920x1080 passes and sets maxPixels to 2073600, and 3840x2160 also passes but is
            // larger, so the limit stays.
            int scaledWidth = width * targetHeight;
            int scaledHeight = height * targetWidth;
            Point point;
            if (scaledWidth >= scaledHeight) {
              point = new Point(targetWidth, MediaUtil.ceilDivide(scaledHeight, width));
            } else {
              point = new Point(MediaUtil.ceilDivide(scaledWidth, height), targetHeight);
            }
            int formatWidth = format.width;
            int pixels = formatWidth * height;
            if ((formatWidth >= (int)(point.x * 0.98F)) && (height >= (int)(point.y * 0.98F)) && (pixels < maxPixels)) {
              maxPixels = pixels;
            }
          }
        }
      }
      else
      {
        maxPixels = Integer.MAX_VALUE;
      }
      ActionDispatcher.checkNonNegative("initialCapacity", 4);
      Object[] items = new Object[4];
      int index = 0;
      int count = 0;
      while (index < group.length)
      {
        Format format = group.getFormat(index);
        int width = format.width;
        int height;
        int pixels;
        // A width or height of -1 marks an unknown size; such a format counts as within the limit
        // only when there is no limit.
        if ((width != -1) && ((height = format.height) != -1)) {
          pixels = width * height;
        } else {
          pixels = -1;
        }
        // With maxPixels at 2073600, 1280x720 and 1920x1080 are within the limit and 3840x2160 is
        // not.
        boolean withinLimit = (maxPixels == Integer.MAX_VALUE) || ((pixels != -1) && (pixels <= maxPixels));
        VideoFormatSupport candidate = new VideoFormatSupport(rendererIndex, group, index, parameters, formatSupport[index], rendererSupport, withinLimit);
        int next = count + 1;
        // The array starts with four slots and grows through ArrayBuilder2 when full; construct
        // gets the filled count, not the array length.
        if (items.length < next) {
          items = Arrays.copyOf(items, ArrayBuilder2.calculateNewCapacity(items.length, next));
        }
        items[count] = candidate;
        index++;
        count = next;
      }
      return ImmutableList.construct(count, items);
    }
    default:
    {
      // Every kind other than 5 needs second to be the language string that each TrackCandidate
      // receives.
      String language = (String)second;
      ReadOnlyListIterator emptyIterator = ImmutableList.EMPTY_ITERATOR;
      ActionDispatcher.checkNonNegative("initialCapacity", 4);
      Object[] items = new Object[4];
      int index = 0;
      int count = 0;
      while (index < group.length)
      {
        TrackCandidate candidate = new TrackCandidate(rendererIndex, group, index, parameters, formatSupport[index], language);
        int next = count + 1;
        if (items.length < next) {
          items = Arrays.copyOf(items, ArrayBuilder2.calculateNewCapacity(items.length, next));
        }
        items[count] = candidate;
        index++;
        count = next;
      }
      return ImmutableList.construct(count, items);
    }
    }
  }

  /**
   * The analytics collector's iteration-finished event: the listener gets the player and the
   * events of this iteration with their event times (media3's DefaultAnalyticsCollector step,
   * private there; first is the collector, second the player).
   */
  @Override
  public void invoke(Object listener, FlagSet flags)
  {
    try
    {
      Method step = DefaultAnalyticsCollector.class.getDeclaredMethod("lambda$setPlayer$1", Player.class, AnalyticsListener.class, FlagSet.class);
      step.setAccessible(true);
      step.invoke((DefaultAnalyticsCollector)first, (Player)second, (AnalyticsListener)listener, flags);
    }
    catch (ReflectiveOperationException e)
    {
      // Any failure to find or call the step is rethrown unchecked, so it surfaces from the
      // listener iteration rather than being dropped.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public DataSource createDataSource()
  {
    // first must be the upstream DataSource.Factory and second the activity that receives the
    // transfer statistics.
    DataSource.Factory localFoobar = (DataSource.Factory)first;
    NativePlayerActivity activity = (NativePlayerActivity)second;
    WeakReference localWeakReference = NativePlayerActivity.instanceRef;
    // Both activity observers are attached before the channel is returned, so neither misses
    // events.
    // The first notes the time of the latest transfer, the second counts the bytes per stream.
    DataSource channel = localFoobar.createDataSource();
    channel.addTransferListener(new TransferStatsListener(activity, 0));
    channel.addTransferListener(new TransferStatsListener(activity, 1));
    return channel;
  }
}
