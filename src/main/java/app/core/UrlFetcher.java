/*
 * Fetches a URL over HTTP. schedule runs the whole load on the calling thread and sends the
 * callback either the stream or the IOException. loadDataWithRedirects opens a fresh connection
 * for each hop and keeps the latest connection and stream in fields, so cleanup, which start
 * calls, can close them. cancel only sets a flag, and the flag is checked once the stream is open.
 */
package app.core;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a GlideUrl over HTTP as an InputStream, with the given connect and read timeout. Redirects
 * are followed by hand, at most 5; a status other than 2xx fails the load. start closes the stream
 * and the connection.
 */
public final class UrlFetcher implements ScheduledJob {
    public static final int MAXIMUM_REDIRECTS = 5;
    public final GlideUrl glideUrl;
    public final int timeoutMs;
    public HttpURLConnection urlConnection;
    public InputStream stream;
    /**
     * Volatile so a cancel from another thread is seen by the loading thread.
     */
    public volatile boolean isCancelled;

    public UrlFetcher(GlideUrl glideUrl, int timeoutMs) {
        this.glideUrl = glideUrl;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void schedule(Priority priority, FetchCallback callback) {
        InputStream result;
        try {
            result = loadDataWithRedirects(this.glideUrl.toURL(), 0, null);
        } catch (IOException e) {
            if (Log.isLoggable("HttpUrlFetcher", Log.DEBUG)) {
                Log.d("HttpUrlFetcher", "Failed to load data for url", e);
            }
            callback.onLoadFailed(e);
            return;
        }
        callback.onDataReady(result);
    }

    public final InputStream loadDataWithRedirects(URL url, int redirects, URL lastUrl) throws IOException {
        // The first request is call 0. Calls 0 to 4 proceed, so after four redirects the fifth
        // Location leads to a call with 5, which throws.
        if (redirects >= MAXIMUM_REDIRECTS) {
            throw new IOException("Too many (> " + MAXIMUM_REDIRECTS + ") redirects!");
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        this.urlConnection = connection;
        connection.setConnectTimeout(this.timeoutMs);
        connection.setReadTimeout(this.timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // Redirects are followed here, so each hop is counted.
        connection.setInstanceFollowRedirects(false);
        connection.connect();
        this.stream = connection.getInputStream();
        // When cancelled, null is returned without reading the status, and schedule passes that
        // null to onDataReady.
        if (this.isCancelled) {
            return null;
        }
        int statusCode = connection.getResponseCode();
        // The class of the status is its hundreds digit: 204 gives 2 and succeeds, 301 gives 3 and
        // redirects.
        if (statusCode / 100 == 2) {
            return this.stream;
        }
        if (statusCode / 100 == 3) {
            String location = connection.getHeaderField("Location");
            if (location == null || location.isEmpty()) {
                throw new IOException("Received empty or null redirect url");
            }
            // The Location is resolved against the current URL, so a relative one such as "/a.png"
            // works.
            URL redirectUrl = new URL(url, location);
            // The current hop's stream and connection are closed before the next hop replaces the
            // fields.
            cleanup();
            return loadDataWithRedirects(redirectUrl, redirects + 1, url);
        }
        throw new IOException("Http request failed with status code: " + statusCode);
    }

    @Override
    public final void cancel() {
        this.isCancelled = true;
    }

    /**
     * Loaded from the network.
     */
    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final void start() {
        cleanup();
    }

    public final void cleanup() {
        // An error while closing the stream is ignored, so disconnect still runs.
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
                // Ignored: the connection is dropped below.
            }
        }
        if (this.urlConnection != null) {
            this.urlConnection.disconnect();
        }
        this.urlConnection = null;
    }

    @Override
    public final Class getJobClass() {
        return InputStream.class;
    }
}
