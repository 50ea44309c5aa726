package app.core;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP upstream of the players' data sources: every request carries the given headers (the
 * site's User-Agent, Referer and cookies), and redirects between http and https are followed.
 */
public final class HttpSources {

    private HttpSources() {
    }

    public static DataSource.Factory createFactory(Map headers) {
        Map<String, String> properties = new HashMap<>();
        if (headers != null) {
            for (Object entry : headers.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                properties.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(properties);
        String userAgent = properties.get("User-Agent");
        if (userAgent != null) {
            factory.setUserAgent(userAgent);
        }
        return factory;
    }
}
