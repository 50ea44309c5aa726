/*
 * File subclass that caches a last-modified time; -1 means none recorded.
 */
package app.core;

import java.io.File;

public final class CachedFile extends File {
  public long cachedLastModified = -1;

  public CachedFile(File file, String str) {
    super(file, str);
  }
}
