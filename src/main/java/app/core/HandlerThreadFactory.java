/*
 * Returns a new, unstarted HandlerThread on every get(). Mode 0 uses the MediaCodecAsyncAdapter
 * label and any other mode uses the MediaCodecQueueingThread label; DrawableUtils.concat joins the
 * label with threadIndex.
 */
package app.core;

import android.os.HandlerThread;

public final class HandlerThreadFactory implements Getter {
  public final int mode;
  
  public final int threadIndex;
  
  public HandlerThreadFactory(int threadIndex, int mode) {
    this.mode = mode;
    this.threadIndex = threadIndex;
  }
  
  @Override
  public final Object get() {
    switch (this.mode) {
      case 0:
        return new HandlerThread(DrawableUtils.concat("ExoPlayer:MediaCodecAsyncAdapter:", threadIndex));
      default:
        return new HandlerThread(DrawableUtils.concat("ExoPlayer:MediaCodecQueueingThread:", threadIndex));
    } 
  }
}
