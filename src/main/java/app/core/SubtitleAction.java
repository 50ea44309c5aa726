/*
 * Applies a subtitle color (kind 0) or position (any other kind) picked in the player's comment
 * panel, for one of two subtitle channels. Channel 0 uses the first prefs key and any other
 * channel uses the second. The value is clamped before it is stored, the subtitle is redrawn, and
 * the panel goes back a level and reloads its items from redrawComments. Picking the last position
 * instead enters custom placement: the panel is reset, the controls are hidden, sample text is
 * shown on the overlay and a hint toast appears.
 */
package app.core;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.util.List;

public final class SubtitleAction implements ItemSource {
   public final int field;
   public final int channel;
   public final int value;
   public final NativePlayerActivity activity;
   public final ItemSource redrawComments;

   public SubtitleAction(int channel, int value, NativePlayerActivity activity, ItemSource redrawComments, int i) {
      this.field = i;
      this.channel = channel;
      this.value = value;
      this.activity = activity;
      this.redrawComments = redrawComments;
   }

   @Override
   public final Object invoke() {
      int field = this.field;
      ItemSource redrawComments = this.redrawComments;
      NativePlayerActivity activity = this.activity;
      int value = this.value;
      int channelIdx = this.channel;
      switch(field) {
         case 0: {
            WeakReference reference = NativePlayerActivity.instanceRef;
            AppPrefs prefs = AppPrefs.INSTANCE;
            if(channelIdx == 0) {
               // Clamped to a valid index of subtitleColorValues, so with 8 colors a value of 12
               // is stored as 7 and -1 as 0.
               AppPrefs.putIntPref(AppPrefs.subtitleColorKey, UtilsKt.coerceInInt(value, 0, AppPrefs.subtitleColorValues.length - 1));
            } else {
               AppPrefs.putIntPref(AppPrefs.subtitleColor2Key, UtilsKt.coerceInInt(value, 0, AppPrefs.subtitleColorValues.length - 1));
            }

            activity.refreshSubtitle(channelIdx);
            CommentPanel panel = activity.commentPanel;
            if(panel != null) {
               panel.navigateBack();
            }

            CommentPanel panel2 = activity.commentPanel;
            if(panel2 != null) {
               // redrawComments runs after the new value is stored, so the items it builds reflect
               // that value.
               panel2.setItems((List)redrawComments.invoke());
            }

            return MediaHelper.UNIT;
         }
         default: {
            WeakReference reference = NativePlayerActivity.instanceRef;
            AppPrefs prefs = AppPrefs.INSTANCE;
            int maxPos = AppPrefs.subtitlePositionCount;
            if(channelIdx == 0) {
               AppPrefs.putIntPref(AppPrefs.subtitlePositionKey, UtilsKt.coerceInInt(value, 0, maxPos));
            } else {
               AppPrefs.putIntPref(AppPrefs.subtitlePosition2Key, UtilsKt.coerceInInt(value, 0, maxPos));
            }

            activity.refreshSubtitle(channelIdx);
            // Compares the raw value, so a value above maxPos is stored as maxPos but still takes
            // the ordinary path rather than custom placement.
            if(value == maxPos) {
               CommentPanel panel = activity.commentPanel;
               if(panel != null) {
                  panel.reset();
               }

               TextView overlayView = activity.getSubtitleOverlay(channelIdx);
               // When the channel has no overlay view, custom placement is not entered and the
               // panel stays reset.
               if(overlayView != null) {
                  activity.customPositionMode = true;
                  activity.customPositionChannel = channelIdx;
                  if(activity.controlsShown) {
                     activity.hideControls();
                  }

                  if(channelIdx == 0) {
                     AppPrefs.putIntPref(AppPrefs.subtitlePositionKey, UtilsKt.coerceInInt(maxPos, 0, maxPos));
                  } else {
                     AppPrefs.putIntPref(AppPrefs.subtitlePosition2Key, UtilsKt.coerceInInt(maxPos, 0, maxPos));
                  }

                  SubtitleView pv = activity.subtitleView(channelIdx);
                  // The renderer is released and its fade stopped, so the overlay shows only the
                  // preview sample text.
                  pv.released = true;
                  pv.applyVisibility();
                  overlayView.setText(activity.getString(R.string.subtitle_pos_preview_sample));
                  overlayView.setVisibility(View.VISIBLE);
                  // This second refresh runs with the renderer released and the sample text
                  // already set.
                  activity.refreshSubtitle(channelIdx);
                  Toast.makeText(activity, R.string.subtitle_pos_custom_hint, Toast.LENGTH_LONG).show();
               }
            } else {
               CommentPanel panel = activity.commentPanel;
               if(panel != null) {
                  panel.navigateBack();
               }

               CommentPanel panel2 = activity.commentPanel;
               // Ordinary positions leave customPositionMode untouched and return to the previous
               // panel level with refreshed items, just as colors do.
               if(panel2 != null) {
                  panel2.setItems((List)redrawComments.invoke());
               }
            }

            return MediaHelper.UNIT;
         }
      }
   }
}
