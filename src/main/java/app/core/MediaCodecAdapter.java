/*
 * Declares the codec calls a component needs: name, input and output buffer dequeue, input
 * queueing, flush, output start time and release.
 */
package app.core;

/**
 * 此接口用于需要使用方法调用MediaCodec 实例的组件。
 *
 */
 public interface MediaCodecAdapter {

  void setOutputStartTimeUs(long cmdTime);


  void release();

  Object dequeueInputBuffer();

  String getName();

  void queueInputBuffer(Object index);

  void flush();

  Object dequeueOutputBuffer();
}
