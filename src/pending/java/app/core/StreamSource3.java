package app.core;

/**
 * createSession receives the input and its length; release ends use of the source.
 */
public interface StreamSource3 {
  SeekTarget2 createSession(ExtractorInput extractorInput, long length);

  void release();
}
