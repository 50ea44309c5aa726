/*
 * Rates how well a codec's reported performance points cover a video size and frame rate. It
 * returns 0 when there is no usable answer, 1 when points exist but none covers the target, and 2
 * when one does. Whether the points can be relied on is decided once and cached in
 * CodecSupportCache.cachedResult, by probing H.264 decoders below API 35. When the points are set
 * aside, a 1 becomes 0.
 */
package app.core;

import android.media.MediaCodecInfo;

import java.util.List;

public abstract class CodecPerformance {
   public static int checkPerformancePoint(MediaCodecInfo.VideoCapabilities caps, int width, int height, double frameRate) {
      List<MediaCodecInfo.VideoCapabilities.PerformancePoint> points = caps.getSupportedPerformancePoints();
      if(points != null && !points.isEmpty()) {
         // The frame rate is truncated, so 59.94 fps is tested as 59.
         MediaCodecInfo.VideoCapabilities.PerformancePoint target = new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, (int)frameRate);

         int result = 1;
         for(int index = 0; index < points.size(); ++index) {
            if(points.get(index).covers(target)) {
               result = 2;
               break;
            }
         }

         // Below API 35 the points are ignored when the first H.264 decoder reporting any does not cover 720p60
         if(result == 1 && CodecSupportCache.cachedResult == null) {
            boolean ignorePoints = false;
            // From API 35 the points are always used. Below it they start out set aside, and stay
            // so if no decoder reports any points.
            if(DeviceInfo.SDK_INT < 35) {
               ignorePoints = true;
               try {
                  if(false) {
                     throw (DecoderQueryFailure) null;
                  }

                  TrackFormat sampleFormatBuilder = new TrackFormat();
                  sampleFormatBuilder.sampleMimeType = MediaUtil.toMimeType("video/avc");
                  TrackFormatInfo format = new TrackFormatInfo(sampleFormatBuilder);
                  String sampleMimeType = format.sampleMimeType;
                  if(sampleMimeType != null) {
                     List decoderInfos = DecoderSelector.getDecoderInfos(sampleMimeType, false, false);
                     String alternativeMimeType = DecoderSelector.getSecondaryMimeType(format);
                     // Decoders for the secondary MIME type are appended, so they are checked
                     // after the primary ones.
                     List alternativeDecoderInfos = alternativeMimeType == null ? ImmutableObjectArray.EMPTY : DecoderSelector.getDecoderInfos(alternativeMimeType, false, false);
                     DecoderListBuilder decoderInfosBuilder = new DecoderListBuilder();
                     decoderInfosBuilder.addAll(decoderInfos);
                     decoderInfosBuilder.addAll(alternativeDecoderInfos);
                     ImmutableObjectArray decoderList = decoderInfosBuilder.build();

                     for(int decoderIndex = 0; decoderIndex < decoderList.length; ++decoderIndex) {
                        if(((Section)decoderList.get(decoderIndex)).decoder != null && ((Section)decoderList.get(decoderIndex)).decoder.getVideoCapabilities() != null) {
                           List<MediaCodecInfo.VideoCapabilities.PerformancePoint> decoderPoints = ((Section)decoderList.get(decoderIndex)).decoder.getVideoCapabilities().getSupportedPerformancePoints();
                           if(decoderPoints != null && !decoderPoints.isEmpty()) {
                              MediaCodecInfo.VideoCapabilities.PerformancePoint target720p60 = new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);

                              boolean covered = false;
                              for(int i = 0; i < decoderPoints.size(); ++i) {
                                 if(decoderPoints.get(i).covers(target720p60)) {
                                    covered = true;
                                    break;
                                 }
                              }

                              ignorePoints = !covered;
                              // Only the first decoder with non-empty points decides; the rest are
                              // not examined.
                              break;
                           }
                        }
                     }
                  }
               } catch (DecoderQueryFailure e) {
                  // A failed decoder query also sets the points aside.
                  ignorePoints = true;
               }
            }

            CodecSupportCache.cachedResult = Boolean.valueOf(ignorePoints);
            if(ignorePoints) {
               return 0;
            }
         }

         // On later calls the cached verdict applies; a first call that set the points aside has
         // already returned 0 above.
         if(result == 1 && CodecSupportCache.cachedResult.booleanValue()) {
            return 0;
         }

         return result;
      } else {
         return 0;
      }
   }
}
