/*
 * A ByteReader that opens a DataSpec, returning a long, closes, takes transfer listeners and
 * reports its headers and URI.
 */
package app.core;

import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import android.net.Uri;

import java.util.Map;

/** Reads data from a URI. */
public interface DataSource extends ByteReader {

  void addTransferListener(TransferListener transferRequest);

  long open(DataSpec dataSpec);

  void close();

  Map getResponseHeaders2();

  Uri getUri();
}
