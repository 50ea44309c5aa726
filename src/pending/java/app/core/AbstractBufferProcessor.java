package app.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base implementation for {@link BufferProcessor} instances that manage their own output buffer.
 */
public abstract class AbstractBufferProcessor implements BufferProcessor {

  /**
   * The PCM audio format for input.
   */
  public PcmFormat inputFormat;

  /**
   * The PCM audio format for output.
   */
  public PcmFormat outputFormat;

  public PcmFormat previousInputFormat;
  public PcmFormat previousOutputFormat;

  public ByteBuffer outputBuffer;
  public ByteBuffer scratchBuffer;
  public boolean endOfStream;

  /** Creates a new buffer processor with no configured format. */
  public AbstractBufferProcessor() {
    inputFormat = PcmFormat.NONE;
    outputFormat = PcmFormat.NONE;
    previousInputFormat = PcmFormat.NONE;
    previousOutputFormat = PcmFormat.NONE;
    outputBuffer = EMPTY_BUFFER;
    scratchBuffer = EMPTY_BUFFER;
  }

  /**
   * Determines the output format for the specified input format.
   *
   * @param inputFormat The input audio format.
   * @return The configured output audio format for this processor (may be {@link PcmFormat#NONE} if
   *     an output format could not be determined).
   */
  public abstract PcmFormat configureOutput(PcmFormat inputFormat)
      throws UnsupportedFormatException;

  @Override
  public boolean isEnded() {
    // Ended only once end of stream is queued and the pending output has been taken. The check is
    // by identity with EMPTY_BUFFER, so any other buffer, even one with no bytes left, still
    // counts as pending.
    return endOfStream && outputBuffer == EMPTY_BUFFER;
  }

  @Override
  public final void queueEndOfStream() {
    endOfStream = true;
    onEndOfStream();
  }

  @Override
  public ByteBuffer dequeueOutput() {
    // The output is handed over once. The field is reset to EMPTY_BUFFER, so a second call before
    // new output returns the empty sentinel.
    ByteBuffer outputBuffer = this.outputBuffer;
    this.outputBuffer = EMPTY_BUFFER;
    return outputBuffer;
  }

  @Override
  public boolean hasOutputFormat() {
    return outputFormat != PcmFormat.NONE;
  }

  @Override
  public final PcmFormat configure(PcmFormat inputFormat) throws UnsupportedFormatException {
    this.inputFormat = inputFormat;
    outputFormat = configureOutput(inputFormat);
    return hasOutputFormat() ? outputFormat : PcmFormat.NONE;
  }

  @Override
  public final void flush() {
    outputBuffer = EMPTY_BUFFER;
    endOfStream = false;
    // Flushing copies the current formats into the previous-format fields, so a format set by
    // configure counts as the previous one only after the next flush.
    previousInputFormat = inputFormat;
    previousOutputFormat = outputFormat;
    onFlush();
  }

  /**
   * Called when the processor is flushed. Subclasses should override this method to clear any state
   * that accumulates during processing.
   */
  public void onFlush() {
    // Do nothing.
  }

  /**
   * Called when {@link #queueEndOfStream} is invoked.
   */
  public void onEndOfStream() {
    // Do nothing.
  }

  /**
   * Called when the processor is reset. Subclasses should override this method to clear any state
   * that accumulates during processing.
   */
  public void onReset() {
    // Do nothing.
  }

  /**
   * Returns a cleared direct buffer of at least {@code size} bytes and makes it the pending output
   * buffer.
   *
   * @param size The size of the output buffer.
   */
  public final ByteBuffer ensureBufferCapacity(int size) {
    // An existing buffer that is large enough is reused and cleared, so the returned buffer may
    // have more capacity than size.
    if (scratchBuffer.capacity() < size) {
      scratchBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    } else {
      scratchBuffer.clear();
    }
    outputBuffer = scratchBuffer;
    return scratchBuffer;
  }

  @Override
  public final void reset() {
    // Flushing runs first, so onFlush always runs before onReset. The scratch buffer is dropped
    // only after that.
    flush();
    scratchBuffer = EMPTY_BUFFER;
    inputFormat = PcmFormat.NONE;
    outputFormat = PcmFormat.NONE;
    previousInputFormat = PcmFormat.NONE;
    previousOutputFormat = PcmFormat.NONE;
    onReset();
  }
}
