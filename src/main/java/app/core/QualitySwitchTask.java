/*
 * Job that switches the native player to a requested quality. It fetches a stream, rejects
 * unusable results, then writes the new stream into the activity's fields and hands player setup
 * to the UI thread. Every UI-facing step goes through runOnUiThread. Each rejection returns before
 * any activity field is written and posts TaskRunner2 with code 8. An exception thrown anywhere in
 * the body is caught and passed to ErrorNotifier2.
 */
package app.core;

import android.util.Log;

import com.elvetix.bt.NativePlayerActivity;

import java.util.Iterator;
import java.util.List;

public final class QualitySwitchTask implements Runnable {

   public final NativePlayerActivity activity;
   public final int qn;
   public final Page playInfo;
   public final Integer audioId;
   public final int currentQn;
   public final boolean autoSwitch;
   public final long seekPosition;

   public QualitySwitchTask(NativePlayerActivity activity, int qn, Page playInfo, Integer audioId, int currentQn, boolean autoSwitch, long seekPosition) {
      this.activity = activity;
      this.qn = qn;
      this.playInfo = playInfo;
      this.audioId = audioId;
      this.currentQn = currentQn;
      this.autoSwitch = autoSwitch;
      this.seekPosition = seekPosition;
   }

   @Override
   public final void run() {
      NativePlayerActivity activity = this.activity;
      int qn = this.qn;
      Page playInfo = this.playInfo;
      Integer audioId = this.audioId;
      int currentQn = this.currentQn;
      boolean autoSwitch = this.autoSwitch;
      long seekPosition = this.seekPosition;
      try {
         long episodeId = activity.currentEpisodeId;
         DubAudioTrack selectedDub = null;
         StreamInfo stream;
         // A positive episode id selects the PGC endpoint first and falls back to the plain video
         // endpoint when it returns null. The last argument is true unless useAppApi is exactly
         // Boolean.FALSE, so a null useAppApi counts as true.
         if(episodeId > 0L) {
            BilibiliApi api = BilibiliApi.INSTANCE;
            stream = api.getPgcPlayUrl(episodeId, qn, playInfo != null ? playInfo.codecName : null, audioId, activity.seasonType, !UtilsKt.areEqual(activity.useAppApi, Boolean.FALSE));
            if(stream == null) {
               String bvid = activity.bvid;
               long cid = activity.currentCid;
               String codecName;
               if(playInfo != null) {
                  codecName = playInfo.codecName;
               } else {
                  codecName = null;
               }

               stream = api.getVideoPlayUrl(bvid, cid, qn, codecName, audioId);
            }
         } else {
            BilibiliApi api = BilibiliApi.INSTANCE;
            String bvid = activity.bvid;
            long cid = activity.currentCid;
            String codecName;
            if(playInfo != null) {
               codecName = playInfo.codecName;
            } else {
               codecName = null;
            }

            stream = api.getVideoPlayUrl(bvid, cid, qn, codecName, audioId);
         }

         if(stream == null) {
            activity.runOnUiThread(new TaskRunner2(playInfo, activity, qn, 8));
            return;
         }

         // A missing requested audio track is only logged; the switch goes on with the audio the
         // stream returned.
         if(audioId != null && stream.audioId != audioId.intValue()) {
            int fallbackAudio = stream.audioId;
            Log.w("NativePlayer", "switchQuality qn=" + qn + ": kept audio " + audioId + " unavailable, fell back to " + fallbackAudio);
         }

         int streamQn = stream.quality;
         // The stream is rejected when it is limited and not accessible, or when an upgrade was
         // asked for but not delivered: with currentQn 64, qn 80 and a returned quality 64, the
         // check holds and the switch stops.
         if(stream.limited && !stream.accessible || qn > currentQn && streamQn <= currentQn) {
            QualityDesc desc = CodecFactory.getProfile(qn);
            String label = desc != null ? desc.label : qn + "P";
            activity.runOnUiThread(new TaskRunner2(null, activity, qn, 8));
            return;
         }

         // A progressive stream with no url cannot start. Return before the player is released
         // or any activity state changes.
         if(!(stream.isDash && stream.dashVideo != null) && (stream.url == null || stream.url.length() == 0)) {
            activity.runOnUiThread(new TaskRunner2(playInfo, activity, qn, 8));
            return;
         }

         // A lower quality than requested still proceeds but shows a notice. For example, qn 116
         // with a returned 80 posts TaskRunnable8 with both labels.
         if(streamQn < qn) {
            QualityDesc desc = CodecFactory.getProfile(qn);
            String label = desc != null ? desc.label : qn + "P";
            String actualLabel = BiliUtil.formatQualityLabel(stream);
            activity.runOnUiThread(new TaskRunnable8(activity, label, actualLabel, 28));
         }

         activity.runOnUiThread(new PlayerTask3(activity, 20));
         String source;
         // Maps the stream source to the tag shown in the log overlay, and unknown values are
         // tagged web. Switching on a null string throws NullPointerException, which the outer
         // catch handles.
         switch(stream.source) {
         case "region_unlock":
            source = "region_unlock";
            break;
         case "pgc_app":
            source = "pgc/app";
            break;
         case "app":
            source = "app";
            break;
         case "ogv":
            source = "ogv";
            break;
         default:
            source = "web";
         }

         // Bandwidth is divided by 1000 with integer division, so 2345678 is logged as 2345kbps.
         activity.logOverlay().info("stream  [" + source + "] qn=" + stream.quality + "  " + stream.codecs + "  " + stream.width + "\u00d7" + stream.height + "  " + stream.bandwidth / 1000
               + "kbps  " + (stream.isDash ? "DASH" : "Progressive"));
         // A dub track is looked up only on an automatic switch of a DASH stream that lists audio
         // tracks. The track must match the language of the activity's current dub.
         if(autoSwitch && !stream.audioTracks.isEmpty() && stream.isDash && stream.dashVideo != null) {
            DubAudioTrack currentDub = activity.dubTrack;
            String language;
            if(currentDub != null) {
               language = currentDub.language;
            } else {
               language = null;
            }

            AudioTrack2 match;
            if(language != null) {
               Iterator iterator = stream.audioTracks.iterator();

               // Takes the first track whose language equals the current dub's language; if none
               // matches, candidate ends up null, so match is null.
               while(true) {
                  Object candidate;
                  if(iterator.hasNext()) {
                     candidate = iterator.next();
                     if(!UtilsKt.areEqual(((AudioTrack2)candidate).language, language)) {
                        continue;
                     }
                  } else {
                     candidate = null;
                  }

                  match = (AudioTrack2)candidate;
                  break;
               }
            } else {
               match = null;
            }

            if(match != null) {
               // Any failure while fetching dub audio is swallowed; selectedDub then stays null
               // and dubState ends up OFF.
               try {
                  CodecSource cache = (CodecSource)activity.codecSourceLazy.getValue();
                  long videoAid = activity.aid;
                  AiDubResult result = DrawableUtil.fetchDubAudio(cache, videoAid, activity.bvid, activity.currentCid, stream.quality, match.language, 0);
                  if(result != null) {
                     selectedDub = result.selectedTrack;
                  }
               } catch (Exception ignored) {
               }
            }
         }

         if(playInfo != null) {
            // The assignment inside the log message sets the static session codec override to
            // playInfo.id and logs the new value.
            Log.w("BilibiliApi", "session codec override set: " + (BilibiliApi.sessionCodecOverride = playInfo.id));
         }

         // All activity fields are written before the setup task is posted, so the posted runnable
         // runs after these writes.
         activity.streamInfo = stream;
         activity.currentQuality = qn;
         activity.qualitySwitching = true;
         activity.firstFrameRendered = false;
         activity.playbackEnded = false;
         activity.dolbyActive = stream.hasDolby || activity.dolbyForced;
         activity.dubTrack = selectedDub;
         // The dub state is ON only when this was an automatic switch and a dub track was actually
         // found.
         activity.dubState = autoSwitch && selectedDub != null ? LoadState.ON : LoadState.OFF;
         if(stream.isDash && stream.dashVideo != null) {
            // The MPD content is stored in LocalProxy before TaskRunnable7 is posted to start DASH
            // playback at seekPosition.
            LocalProxy.mpdContent = activity.buildDashUrl(stream);
            activity.runOnUiThread(new TaskRunnable7(activity, autoSwitch, selectedDub, playInfo, seekPosition));
         } else {
            String url = stream.url;
            // A progressive stream with a null or empty url was already rejected above.
            if(url != null && url.length() != 0) {
               List backupUrls = stream.backupUrls;
               // The activity's current playRequestId is captured now and passed along with the
               // backup urls and seek position.
               activity.runOnUiThread(new VfBuilder(activity.playRequestId, activity, stream, seekPosition, backupUrls, 0));
            }
         }
      } catch (Exception e) {
         activity.runOnUiThread(new ErrorNotifier2(activity, e, 0));
      }

   }
}
