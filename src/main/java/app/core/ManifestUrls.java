/*
 * Maps each media host to the list of URLs that serve the same DASH stream, so a URL on one host
 * can be traded for its copy on another. putLines builds a new map and publishes it in one
 * volatile write. The lookups read that map and turn URLs into host-port strings through
 * StreamUrls.getHostPort. findUrlOnBaseHost picks the copy whose host-port equals baseUrl.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ManifestUrls {
   public static final RegexPattern REPRESENTATION_PATTERN = new RegexPattern("<Representation[\\s\\S]*?</Representation>");
   public static final RegexPattern BASE_URL_PATTERN = new RegexPattern("<BaseURL[^>]*>([^<]*)</BaseURL>");
   public final HashMap urlsByKey = new HashMap();
   public final HashMap timestampsByKey = new HashMap();
   public volatile String activeKey;
   public volatile String manifestUrl;
   public volatile String baseUrl;
   public volatile int lastSeen;
   public int counter;
   public long lastUpdateMillis = -4611686018427387904L;
   /**
    * Holds, per key, a millisecond time on the same clock as the nowMillis passed to
    * isRecentlyChecked.
    */
   public final ConcurrentHashMap recentKeys = new ConcurrentHashMap();
   // Representation URL lists keyed by host
   public volatile Object representationGroups = EmptyMaps.INSTANCE;

   /**
    * Keeps the lines of every stream of a DASH answer: each file's base and backup URLs, under the
    * file's path (the key getRepresentationsFor looks up), so a request on one line finds the others.
    */
   public final void putLines(org.json.JSONObject dash) {
      // Filled locally and assigned only at the end, so readers of representationGroups see either
      // the old map or the whole new one, never a partial one.
      HashMap groups = new HashMap();
      for (Object entry : StreamUrls.dashEntries(dash)) {
         ArrayList urls = new ArrayList();
         String base = StreamUrls.getBaseUrl((org.json.JSONObject) entry);
         if (base.length() > 0) {
            urls.add(base);
         }
         urls.addAll(StreamUrls.getBackupUrls((org.json.JSONObject) entry));
         // Every host in one entry's list maps to that same list object; a host shared by two
         // entries keeps the later entry's list.
         for (Object url : urls) {
            String key = MediaUtils.extractHost((String) url);
            if (key != null) {
               groups.put(key, urls);
            }
         }
      }
      this.representationGroups = groups;
   }

   // Returns the first representation URL of the same host group whose host matches baseUrl
   public final String findUrlOnBaseHost(String url) {
      // Read once so the check and the loop compare against the same value even if baseUrl changes
      // meanwhile.
      String baseUrl = this.baseUrl;
      if (baseUrl == null || UtilsKt.areEqual(StreamUrls.getHostPort(url), baseUrl)) {
         return null;
      }

      Iterator iterator = this.getRepresentationsFor(url).iterator();
      while (iterator.hasNext()) {
         String candidate = (String) iterator.next();
         if (UtilsKt.areEqual(StreamUrls.getHostPort(candidate), baseUrl)) {
            return candidate;
         }
      }

      return null;
   }

   public final boolean isRecentlyChecked(long nowMillis, String key) {
      Long last = (Long) this.recentKeys.get(key);
      // An unrecorded key is never recent; last 10000 with now 69999 is recent, while now 70000 is
      // not.
      return last != null && nowMillis - last.longValue() < 60000L;
   }

   public final List getRepresentationsFor(String url) {
      String hostKey = MediaUtils.extractHost(url);
      if (hostKey != null) {
         // Returns the stored list itself, which every host of its entry shares.
         List list = (List) ((Map) this.representationGroups).get(hostKey);
         if (list != null) {
            return list;
         }
      }

      return EmptyList.INSTANCE;
   }

   public final List getBaseUrlsFor(String url) {
      Iterable representations = this.getRepresentationsFor(url);
      ArrayList urls = new ArrayList();

      for (String representation : (Iterable<String>) representations) {
         String hostPort = StreamUrls.getHostPort(representation);
         if (hostPort != null) {
            urls.add(hostPort);
         }
      }

      return CollectionUtils.distinct(urls);
   }

   public final List getAllBaseUrls() {
      Iterable groups = ((Map) this.representationGroups).values();
      ArrayList allUrls = new ArrayList();

      // A group is stored under each of its hosts, so its URLs are appended once per host before
      // the distinct step.
      for (Iterable group : (Iterable<Iterable>) groups) {
         CollectionUtilsKt.addAllTo(group, allUrls);
      }

      ArrayList urls = new ArrayList();
      int size = allUrls.size();
      int index = 0;
      while (index < size) {
         Object element = allUrls.get(index);
         index++;
         String hostPort = StreamUrls.getHostPort((String) element);
         if (hostPort != null) {
            urls.add(hostPort);
         }
      }

      return CollectionUtils.distinct(urls);
   }
}
