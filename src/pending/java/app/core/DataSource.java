package app.core;

import android.net.Uri;

import java.util.Map;

/** Reads data from a URI. */
public interface DataSource extends ByteReader {

  void addTransferListener(TransferRequest transferRequest);

  long open(DataSpec dataSpec);

  void close();

  Map getResponseHeaders2();

  Uri getUri();
}
