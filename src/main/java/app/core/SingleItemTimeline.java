/*
 * Media3 timeline with exactly one window and one period, both marked as placeholders, wrapping a
 * single MediaItem. Whatever index is asked for, the period uid is
 * PlaceholderTimeline.PLACEHOLDER_UID and the window uid is SINGLE_WINDOW_UID.
 */
package app.core;

import androidx.media3.common.AdPlaybackState;

import androidx.media3.common.MediaItem;

import androidx.media3.common.Timeline;

public final class SingleItemTimeline extends Timeline {
   public final MediaItem window;

   public SingleItemTimeline(MediaItem window) {
      this.window = window;
   }

   @Override
   public final int getIndexOfPeriod(Object uid) {
      byte index;
      // Matches by identity, so only that exact uid object maps to period 0; anything else gives
      // -1.
      if (uid == PlaceholderTimeline.PLACEHOLDER_UID) {
         index = 0;
      } else {
         index = -1;
      }

      return index;
   }

   @Override
   public final Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
      Timeline.Period result = period;
      // With setIds false the period's id and uid stay null; the period lies in window 0 at offset
      // 0 with no ad groups.
      period.set(setIds ? 0 : null, setIds ? PlaceholderTimeline.PLACEHOLDER_UID : null, 0, -9223372036854775807L, 0L, AdPlaybackState.NONE, true);
      return result;
   }

   @Override
   public final int getPeriodCount() {
      return 1;
   }

   @Override
   public final int getWindowCount() {
      return 1;
   }

   @Override
   public final Object getUidOfPeriod(int periodIndex) {
      return PlaceholderTimeline.PLACEHOLDER_UID;
   }

   @Override
   public final Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionUs) {
      Object placeholderUid = Timeline.Window.SINGLE_WINDOW_UID;
      window.set(placeholderUid, this.window, null, -9223372036854775807L, -9223372036854775807L, -9223372036854775807L, false, true, null, 0L, -9223372036854775807L, 0, 0, 0L);
      // Set after window.set, which resets the placeholder flag.
      window.isPlaceholder = true;
      return window;
   }
}
