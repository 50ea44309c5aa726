/*
 * Builds a SeekTarget2 from extractor input and length, possibly throwing IOException; also offers
 * release.
 */
package app.core;

public interface StreamSource3 {
  SeekTarget2 createSession(androidx.media3.extractor.ExtractorInput extractorInput, long length) throws java.io.IOException;

  void release();
}
