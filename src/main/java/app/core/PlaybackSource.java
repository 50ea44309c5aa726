/*
 * Contract for a playable item: URL, referer, headers, segments, display text, language, cover,
 * token, and per-key selection toggling.
 */
package app.core;

import java.util.List;
import java.util.Map;

public interface PlaybackSource {
    String getUrl();

    void setHeaders(Map map);

    String getReferer();

    void setSelected(String key, boolean selected);

    List getSegments();

    String getTitle();

    String getDescription();

    String getLanguage();

    String getCoverUrl();

    String getToken();
}
