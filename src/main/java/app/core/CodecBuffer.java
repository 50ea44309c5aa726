/*
 * Immutable holder that pairs a buffer's data and extra bytes with its type and keyframe flag.
 */
package app.core;

public final class CodecBuffer {
   public final int type;
   public final boolean keyframe;
   public final byte[] data;
   public final byte[] extra;

   public CodecBuffer(int type, boolean keyframe, byte[] data, byte[] extra) {
      this.type = type;
      this.keyframe = keyframe;
      this.data = data;
      this.extra = extra;
   }
}
