/*
 * ExoPlayer renderers factory that customizes the audio sink and can force software video
 * decoding. buildAudioSink wraps primaryAudio as the sole processor of a DefaultAudioSink when it
 * is set. Otherwise it uses fallbackAudio the same way on API 21 and above, and the default sink
 * on API 20 and below. buildVideoRenderers, when softwareDecode is set, asks FfmpegLoader to add a
 * renderer and builds the default renderers only if none was added. Each branch writes one line to
 * the activity's log overlay.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;

public final class SoftwareDecodeRenderersFactory extends DefaultRenderersFactory {

   public final NativePlayerActivity activity;
   public final PcmBridgeSink primaryAudio;
   public final AudioCompressor fallbackAudio;
   public final boolean softwareDecode;

   public SoftwareDecodeRenderersFactory(NativePlayerActivity activity, PcmBridgeSink primaryAudio, AudioCompressor fallbackAudio, boolean softwareDecode) {
      super(activity);
      this.activity = activity;
      this.primaryAudio = primaryAudio;
      this.fallbackAudio = fallbackAudio;
      this.softwareDecode = softwareDecode;
   }

   @Override
   public final AudioSink buildAudioSink(Context context, boolean enableFloatOutput, boolean enableAudioTrackPlaybackParams) {
      AudioSink sink;
      // primaryAudio takes priority over the API level check, so it is used on any Android
      // version.
      if(this.primaryAudio != null) {
         DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder(context);
         AudioProcessor[] processors = new AudioProcessor[]{this.primaryAudio};
         builder.setAudioProcessorChain(new DefaultAudioSink.DefaultAudioProcessorChain(processors));
         sink = builder.build();
      } else if(Build.VERSION.SDK_INT <= 20) {
         sink = super.buildAudioSink(context, enableFloatOutput, enableAudioTrackPlaybackParams);
      } else {
         DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder(context);
         AudioProcessor[] processors = new AudioProcessor[]{this.fallbackAudio};
         builder.setAudioProcessorChain(new DefaultAudioSink.DefaultAudioProcessorChain(processors));
         sink = builder.build();
      }

      return sink;
   }

   @Override
   public final void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector codecSource, boolean enableFallback, Handler handler, VideoRendererEventListener listener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> renderers) {
      if(this.softwareDecode) {
         // Comparing the list size before and after addRenderer is what tells whether a software
         // renderer was actually added; rendererName is logged in both outcomes.
         int sizeBefore = renderers.size();
         String rendererName = FfmpegLoader.INSTANCE.addRenderer(context, handler, listener, renderers);
         if(renderers.size() > sizeBefore) {
            this.activity.logOverlay().info("swdec  \u5f3a\u5236\u8f6f\u89e3\u5f00\u2192 " + rendererName + "\uff08\u8df3\u8fc7\u786c\u89e3 renderer\uff09");
         } else {
            this.activity.logOverlay().warn("swdec  \u5f3a\u5236\u8f6f\u89e3\u5f00\u4f46\u4e0d\u53ef\u7528\u2192 " + rendererName + "\uff08\u56de\u9000\u786c\u89e3\uff09");
            // The parent call appends the default renderers to the same list, so playback still
            // gets a video renderer when the software one is unavailable.
            super.buildVideoRenderers(context, extensionRendererMode, codecSource, enableFallback, handler, listener, allowedVideoJoiningTimeMs, renderers);
         }
      } else {
         this.activity.logOverlay().info("swdec  \u5f3a\u5236\u8f6f\u89e3\u5173\uff08\u8d70\u786c\u89e3\uff09");
         super.buildVideoRenderers(context, extensionRendererMode, codecSource, enableFallback, handler, listener, allowedVideoJoiningTimeMs, renderers);
      }

   }
}
