/*
 * Reads and rewrites the URL lists of the stream entries in a DASH play-url JSON answer. Each
 * entry holds a base URL under baseUrl or base_url and its backups under backupUrl or backup_url.
 * getBaseUrl and getBackupUrls read either spelling, and setBaseUrl and setBackupUrls write both,
 * so every rewrite keeps the two spellings equal for later readers. Several rewriters (promotion,
 * PCDN demotion, authority removal) join base and backups into one ordered list, filter or reorder
 * it, then write the first item back as the base and the rest as backups, bumping a caller's
 * MutableInt for each changed entry. classifyUrl, isKnownCdnHost and isPcdnUrl decide which hosts
 * are demoted, and the collect and describe helpers build host summaries for the log.
 */
package app.core;

import android.util.Log;


import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StreamUrls {
    /**
     * Anchored at the start and used with containsMatchIn, so only the leading label counts:
     * "cn-ab-cd-01-02.bilivideo.com" matches, while "x.cn-ab-cd-01-02.bilivideo.com" does not.
     */
    public static final RegexPattern regionMcdnPattern = new RegexPattern("^cn-[a-z]{2,5}-[a-z]{2,5}-\\d+-\\d+\\.");
    /**
     * The query test of a PCDN URL on a standard port. The first commit gives no pattern for it,
     * so it matches nothing and such URLs are judged by host and port alone.
     */
    public static final RegexPattern rawQueryPattern = new RegexPattern("(?!)");
    /**
     * Checks shape only, four dot-separated runs of one to three digits over the whole string, so
     * it is meant for a bare host, never a host:port.
     */
    public static final RegexPattern ipv4Pattern = new RegexPattern("^\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}$");

    /**
     * Flattens every URL of the answer, base before backups for each entry, in the order video,
     * audio, Dolby video, Dolby audio, FLAC audio. Duplicates are kept, and a null argument yields
     * the shared EmptyList.
     */
    public static List collectStreamUrls(JSONObject jSONObject) {
        if (jSONObject == null) {
            return EmptyList.INSTANCE;
        }
        // The callers hand over the whole play-url answer (StreamInfo.rawJson): its tracks are under "dash".
        if (jSONObject.optJSONObject("dash") != null) {
            jSONObject = jSONObject.optJSONObject("dash");
        }
        // Without a "dash" key the given object is read as the DASH body itself, so both the whole
        // answer and the bare body work.
        ArrayList arrayList = new ArrayList();
        JSONArray video = jSONObject.optJSONArray("video");
        int i = 0;
        if (video != null) {
            int length = video.length();
            for (int j = 0; j < length; j++) {
                addStreamUrls(arrayList, video.optJSONObject(j));
            }
        }
        JSONArray audio = jSONObject.optJSONArray("audio");
        if (audio != null) {
            int length = audio.length();
            for (int j = 0; j < length; j++) {
                addStreamUrls(arrayList, audio.optJSONObject(j));
            }
        }
        JSONObject dolby = jSONObject.optJSONObject("dolby");
        if (dolby != null) {
            JSONArray dolbyVideo = dolby.optJSONArray("video");
            if (dolbyVideo != null) {
                int length = dolbyVideo.length();
                for (int j = 0; j < length; j++) {
                    addStreamUrls(arrayList, dolbyVideo.optJSONObject(j));
                }
            }
            JSONArray dolbyAudio = dolby.optJSONArray("audio");
            if (dolbyAudio != null) {
                int length = dolbyAudio.length();
                // i is still zero here; it is declared at the top and used by this loop alone.
                for (; i < length; i++) {
                    addStreamUrls(arrayList, dolbyAudio.optJSONObject(i));
                }
            }
        }
        JSONObject flac = jSONObject.optJSONObject("flac");
        // The FLAC track is a single object, not an array; a null entry is ignored by
        // addStreamUrls.
        addStreamUrls(arrayList, flac != null ? flac.optJSONObject("audio") : null);
        return arrayList;
    }

    /**
     * A blank base URL is skipped, and getBackupUrls has already dropped empty backups, so only
     * non-empty strings reach the list.
     */
    public static final void addStreamUrls(ArrayList arrayList, JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        String baseUrl = getBaseUrl(jSONObject);
        if (StringUtils2.isBlank(baseUrl)) {
            baseUrl = null;
        }
        if (baseUrl != null) {
            arrayList.add(baseUrl);
        }
        arrayList.addAll(getBackupUrls(jSONObject));
    }


    public static boolean rewriteHost(JSONObject jSONObject, String str, boolean z) {
        String baseUrl = getBaseUrl(jSONObject);
        if (!StringUtils2.isBlank(baseUrl)) {
            String replaceUrlHost = replaceUrlHost(baseUrl, str);
            if (replaceUrlHost != null) {
                List backupUrls = getBackupUrls(jSONObject);
                ArrayList newList;
                if (z) {
                    newList = new ArrayList(backupUrls.size() + 1);
                    for (String str2 : (List<String>) backupUrls) {
                        // A backup that cannot be parsed or has no scheme is left out rather than
                        // kept on its old host.
                        String replaceUrlHost2 = replaceUrlHost(str2, str);
                        if (replaceUrlHost2 != null) {
                            newList.add(replaceUrlHost2);
                        }
                    }
                } else {
                    newList = new ArrayList(backupUrls.size() + 1);
                    newList.add(baseUrl);
                    newList.addAll(backupUrls);
                }
                setBaseUrl(jSONObject, replaceUrlHost);
                setBackupUrls(jSONObject, newList);
                return true;
            }
        }
        return false;
    }


    /**
     * For each URL of the entry, the outer map is keyed by MediaUtils.extractHost and the inner
     * map by MediaUtils.extractDomain; when MediaUtils.newerUrlIfDeadline returns a URL, it
     * replaces the old one in place and mutableInt counts each replacement. Backup order is kept.
     * A blank base is left unwritten, but the backups are still processed.
     */
    public static final void replaceHosts(LinkedHashMap linkedHashMap, final MutableInt mutableInt, JSONObject jSONObject) {
        if (jSONObject != null) {
            String baseUrl = getBaseUrl(jSONObject);
            if (!StringUtils2.isBlank(baseUrl)) {
                String host;
                Map map = !linkedHashMap.isEmpty() && (host = MediaUtils.extractHost(baseUrl)) != null ? (Map) linkedHashMap.get(host) : null;
                String newerUrl = map == null ? null : MediaUtils.newerUrlIfDeadline(baseUrl, (String) map.get(MediaUtils.extractDomain(baseUrl)));
                if (newerUrl != null) {
                    mutableInt.value++;
                    baseUrl = newerUrl;
                }
                // Written even when unchanged, which makes both key spellings hold the same base.
                setBaseUrl(jSONObject, baseUrl);
            }
            List backupUrls = getBackupUrls(jSONObject);
            if (!backupUrls.isEmpty()) {
                ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(backupUrls, 10));
                for (String str : (List<String>) backupUrls) {
                    UtilsKt.checkParameterIsNotNull("requestUrl", str);
                    String host2;
                    Map map2 = !linkedHashMap.isEmpty() && (host2 = MediaUtils.extractHost(str)) != null ? (Map) linkedHashMap.get(host2) : null;
                    String newerUrl2 = map2 == null ? null : MediaUtils.newerUrlIfDeadline(str, (String) map2.get(MediaUtils.extractDomain(str)));
                    if (newerUrl2 != null) {
                        mutableInt.value++;
                        str = newerUrl2;
                    }
                    arrayList.add(str);
                }
                setBackupUrls(jSONObject, arrayList);
            }
        }
    }

    public static ArrayList collectHosts(JSONObject jSONObject) {
        ArrayList arrayList = new ArrayList();
        String baseUrl = getBaseUrl(jSONObject);
        if (StringUtils2.isBlank(baseUrl)) {
            baseUrl = null;
        }
        if (baseUrl != null) {
            arrayList.add(baseUrl);
        }
        arrayList.addAll(getBackupUrls(jSONObject));
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            String hostPort = getHostPort((String) obj);
            if (hostPort != null) {
                arrayList2.add(hostPort);
            }
        }
        return arrayList2;
    }

    /**
     * Adds the hosts of one stream entry (see collectHosts) under label, so the line summary reads
     * e.g. "video=[h1, h2] audio=[h3]". A null entry adds nothing.
     */
    public static void collectHosts(LinkedHashMap linkedHashMap, String label, JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        // One insertion-ordered set per label, so a host shared by several entries under that
        // label appears once.
        LinkedHashSet hosts = (LinkedHashSet) linkedHashMap.get(label);
        if (hosts == null) {
            hosts = new LinkedHashSet();
            linkedHashMap.put(label, hosts);
        }
        hosts.addAll(collectHosts(jSONObject));
    }

    /**
     * Drops the URLs on authority (host or host:port, case-insensitive) from one stream entry: the
     * first URL left becomes the base URL, the rest the backups. An entry served only by that
     * authority is left as it is, so it never loses its base URL; mutableInt counts the entries
     * changed.
     */
    public static void excludeAuthority(String authority, MutableInt mutableInt, JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        ArrayList urls = new ArrayList();
        String baseUrl = getBaseUrl(jSONObject);
        if (!StringUtils2.isBlank(baseUrl)) {
            urls.add(baseUrl);
        }
        urls.addAll(getBackupUrls(jSONObject));
        ArrayList kept = new ArrayList();
        for (Object url : urls) {
            String hostPort = getHostPort((String) url);
            // A URL whose authority cannot be parsed is kept, since it cannot be shown to be on
            // the excluded authority. The comparison ignores case, unlike removeHostUrls.
            if (hostPort == null || !hostPort.equalsIgnoreCase(authority)) {
                kept.add(url);
            }
        }
        // An empty kept list means every URL was on the authority; an equal size means none was.
        // Either way the entry and the counter stay as they were.
        if (kept.isEmpty() || kept.size() == urls.size()) {
            return;
        }
        setBaseUrl(jSONObject, (String) kept.get(0));
        setBackupUrls(jSONObject, new ArrayList(kept.subList(1, kept.size())));
        mutableInt.value++;
    }

    /**
     * Every stream entry of a DASH answer: video, audio, Dolby video, Dolby audio, then the FLAC
     * audio, in that order.
     */
    public static List dashEntries(JSONObject dash) {
        ArrayList entries = new ArrayList();
        if (dash == null) {
            return entries;
        }
        addEntries(entries, dash.optJSONArray("video"));
        addEntries(entries, dash.optJSONArray("audio"));
        JSONObject dolby = dash.optJSONObject("dolby");
        if (dolby != null) {
            addEntries(entries, dolby.optJSONArray("video"));
            addEntries(entries, dolby.optJSONArray("audio"));
        }
        JSONObject flac = dash.optJSONObject("flac");
        JSONObject flacAudio = flac != null ? flac.optJSONObject("audio") : null;
        // FLAC audio is a single object, so it is added directly instead of through addEntries.
        if (flacAudio != null) {
            entries.add(flacAudio);
        }
        return entries;
    }

    /**
     * optJSONObject gives null for elements that are not objects, so such elements are skipped
     * rather than failing later casts.
     */
    private static void addEntries(ArrayList entries, JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                entries.add(entry);
            }
        }
    }

    /** Moves the base URL of every entry of a DASH answer onto host (rewriteHost without z). */
    public static void rewriteAllHosts(JSONObject dash, String host) {
        // The result of rewriteHost is ignored, so entries with a blank or schemeless base are
        // passed over without notice.
        for (Object entry : dashEntries(dash)) {
            rewriteHost((JSONObject) entry, host, false);
        }
    }

    public static String getHostPort(String str) {
        UtilsKt.checkParameterIsNotNull("url", str);
        try {
            URI uri = new URI(str);
            String host = uri.getHost();
            if (host == null || StringUtils2.isBlank(host)) {
                host = null;
            }
            return host == null ? null : uri.getPort() != -1 ? host + ":" + uri.getPort() : host;
        } catch (Exception unused) {
            return null;
        }
    }


    public static boolean promoteBilivideoUrl(JSONObject jSONObject, String str) {
        String str2;
        String baseUrl = getBaseUrl(jSONObject);
        if (StringUtils2.isBlank(baseUrl) || (str2 = getHost2(baseUrl)) == null || !StringUtils3.endsWith(str2, ".bilivideo.com", false)) {
            return false;
        }
        List backupUrls = getBackupUrls(jSONObject);
        Iterator it = backupUrls.iterator();
        int i = 0;
        // i tracks the index of the backup being tested; a break leaves it on the match, and
        // running out of backups sets it to -1.
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            }
            Object next = it.next();
            String str3 = getHost2((String) next);
            if (str3 != null && StringUtils3.endsWith(str3, ".bilivideo.cn", false)) {
                if (!isPcdnUrl((String) next)) {
                    break;
                }
            }
            i++;
        }
        if (i < 0) {
            return false;
        }
        String str4 = (String) backupUrls.get(i);
        ArrayList arrayList = new ArrayList(backupUrls.size());
        arrayList.add(baseUrl);
        int size = backupUrls.size();
        for (int i2 = 0; i2 < size; i2++) {
            if (i2 != i) {
                arrayList.add(backupUrls.get(i2));
            }
        }
        setBaseUrl(jSONObject, str4);
        setBackupUrls(jSONObject, arrayList);
        String str5 = getHost2(str4);
        // The backup count is unchanged by the swap, since one backup left and the old base came
        // in, so the logged number is the new count as well.
        int size2 = backupUrls.size();
        String str6 = size2 == 1 ? "" : "s";
        Log.w("StreamUrlRewriter", StringUtil.appendAll("SR auto-fix ", str, ": primary ", str2, " \u2192 ").append(str5).append(" (kept ").append(size2).append(" backup").append(str6).append(")").toString());
        return true;
    }

    /**
     * Adds the port-less host of each entry's base URL and of every backup to the set; a blank
     * base yields no host and adds nothing.
     */
    public static final void collectPrimaryHosts(LinkedHashSet linkedHashSet, JSONArray jSONArray) {
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String host = getHost2(getBaseUrl(optJSONObject));
                    if (host != null) {
                        linkedHashSet.add(host);
                    }
                    Iterator it = getBackupUrls(optJSONObject).iterator();
                    while (it.hasNext()) {
                        String host2 = getHost2((String) it.next());
                        if (host2 != null) {
                            linkedHashSet.add(host2);
                        }
                    }
                }
            }
        }
    }


    /**
     * Tests run in a fixed order: bare IPv4 host first, then the ".szbdyd.com" suffix, then the
     * MCDN suffixes, then the regional pattern on ".bilivideo.com". Any other host, or a URL
     * without one, is STANDARD. The "upos-" rule of isKnownCdnHost is not checked here, so such a
     * host counts as STANDARD.
     */
    public static CdnStrategy classifyUrl(String str) {
        UtilsKt.checkParameterIsNotNull("url", str);
        String host = getHost2(str);
        CdnStrategy cdnStrategy = CdnStrategy.STANDARD;
        if (host == null) {
            return cdnStrategy;
        }
        Locale locale = Locale.ROOT;


        // Locale.ROOT keeps the lowercasing independent of the device locale, for example the
        // Turkish dotless i.
        String lowerCase = host.toLowerCase(locale);
        UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase);


        if (ipv4Pattern.nativePattern.matcher(lowerCase).matches()) {
            return CdnStrategy.BARE_IP;
        }
        if (StringUtils3.endsWith(lowerCase, ".szbdyd.com", false)) {
            return CdnStrategy.BAIDU_PCDN;
        }

        if (StringUtils3.endsWith(lowerCase, ".mcdn.bilivideo.cn", false) ||
                StringUtils3.endsWith(lowerCase, ".mcdn.bilivideo.com", false) ||
                StringUtils3.endsWith(lowerCase, ".mountaintoys.cn", false) ||
                StringUtils3.endsWith(lowerCase, ".nexusedgeio.com", false) ||
                StringUtils3.endsWith(lowerCase, ".ahdohpiechei.com", false)) {
            return CdnStrategy.MCDN;
        }

        if (StringUtils3.endsWith(lowerCase, ".bilivideo.com", false) && regionMcdnPattern.containsMatchIn(lowerCase)) {
            return CdnStrategy.REGIONAL_MCDN;
        }

        return cdnStrategy;
    }

    /**
     * Runs demotePcdnUrls on every object in the array, labelled str plus "[index]", and counts
     * the entries it changed. For each changed entry, every distinct demoted host adds one to its
     * count in the map, so the map gives the number of entries each host was demoted in.
     */
    public static final void countDemotedPcdn(MutableInt mutableInt, LinkedHashMap linkedHashMap, JSONArray jSONArray, String str) {
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    SaveResult demotePcdnUrls = demotePcdnUrls(optJSONObject, str + "[" + i + "]");
                    boolean booleanValue = ((Boolean) demotePcdnUrls.first).booleanValue();
                    List list = (List) demotePcdnUrls.second;
                    if (booleanValue) {
                        mutableInt.value++;
                        // Count how many streams each demoted host appeared in.
                        for (String str2 : (List<String>) list) {
                            linkedHashMap.merge(str2, 1, (count, one) -> (Integer) count + (Integer) one);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns (changed, distinct PCDN hosts). Base and backups are split, with order kept, into
     * non-PCDN and PCDN lists. The first non-PCDN URL becomes the base, the other non-PCDN URLs
     * follow it, and the PCDN URLs come last. Example: base P1 and backups [N1, P2, N2] give base
     * N1 and backups [N2, P1, P2]. With no PCDN URL, or only PCDN URLs, nothing changes and
     * (false, empty) comes back.
     */
    public static SaveResult demotePcdnUrls(JSONObject jSONObject, String str) {
        String baseUrl = getBaseUrl(jSONObject);
        boolean isBlank = StringUtils2.isBlank(baseUrl);
        EmptyList emptyList = EmptyList.INSTANCE;
        if (isBlank) {
            return new SaveResult(Boolean.FALSE, emptyList);
        }
        List backupUrls = getBackupUrls(jSONObject);
        ArrayList arrayList = new ArrayList(backupUrls.size() + 1);
        arrayList.add(baseUrl);
        arrayList.addAll(backupUrls);
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        ArrayList arrayList3 = new ArrayList(arrayList.size());
        for (String str2 : (Iterable<String>) arrayList) {
            if (isPcdnUrl(str2)) {
                arrayList3.add(str2);
            } else {
                arrayList2.add(str2);
            }
        }
        if (arrayList3.isEmpty()) {
            return new SaveResult(Boolean.FALSE, emptyList);
        }
        if (arrayList2.isEmpty()) {
            Log.w("StreamUrlRewriter", "SR demote " + str + ": SKIPPED \u2014 all " + arrayList.size() + " URLs are PCDN");
            return new SaveResult(Boolean.FALSE, emptyList);
        }
        // First non-PCDN URL becomes primary; PCDN URLs move to the end of the backup list.
        String str3 = (String) CollectionsKt.first(arrayList2);
        // One of the URLs becomes the base, so the backups number one fewer than all URLs.
        ArrayList arrayList4 = new ArrayList(arrayList.size() - 1);
        int size = arrayList2.size();
        for (int i = 1; i < size; i++) {
            arrayList4.add(arrayList2.get(i));
        }
        arrayList4.addAll(arrayList3);
        setBaseUrl(jSONObject, str3);
        setBackupUrls(jSONObject, arrayList4);
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = arrayList3.iterator();
        while (it.hasNext()) {
            String host = getHost2((String) it.next());
            if (host != null) {
                linkedHashSet.add(host);
            }
        }
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        // The host list is the same whether or not logging is on; the flag only decides whether
        // the log line is written.
        if (!AppPrefs.showPlaybackFlowLog()) {
            return new SaveResult(Boolean.TRUE, CollectionsKt.toList(linkedHashSet));
        }
        try {
            // A failure while building or writing the log line is swallowed, so logging can never
            // undo a demotion that is already written.
            Log.w("StreamUrlRewriter", "SR demote " + str + ": " + arrayList3.size() + " PCDN url" + (arrayList3.size() == 1 ? "" : "s") + " \u2192 backup tail (primary now " + getHost2(str3) + ")");
        } catch (Throwable unused) {
        }
        return new SaveResult(Boolean.TRUE, CollectionsKt.toList(linkedHashSet));
    }


    /**
     * Counts entries and gathers distinct port-less hosts, split into base hosts (primaries) and
     * backup hosts, into sorted sets. The video count covers video and Dolby video; the audio
     * count covers audio, Dolby audio and the FLAC track. Unlike collectStreamUrls it does not
     * unwrap "dash", so it must be given the DASH body, and a null argument fails on the first
     * optJSONArray call.
     */
    public static String describeStreams(JSONObject jSONObject) {
        TreeSet arraySet = new TreeSet();
        ArrayUtils.addAllTo(new String[0], arraySet);
        TreeSet arraySet2 = new TreeSet();
        ArrayUtils.addAllTo(new String[0], arraySet2);
        MutableInt mutableInt = new MutableInt();
        MutableInt mutableInt2 = new MutableInt();
        collectStreamHosts(mutableInt, mutableInt2, arraySet, arraySet2, jSONObject.optJSONArray("video"), true);
        collectStreamHosts(mutableInt, mutableInt2, arraySet, arraySet2, jSONObject.optJSONArray("audio"), false);
        JSONObject optJSONObject = jSONObject.optJSONObject("dolby");
        if (optJSONObject != null) {
            collectStreamHosts(mutableInt, mutableInt2, arraySet, arraySet2, optJSONObject.optJSONArray("video"), true);
            collectStreamHosts(mutableInt, mutableInt2, arraySet, arraySet2, optJSONObject.optJSONArray("audio"), false);
        }
        JSONObject optJSONObject2 = jSONObject.optJSONObject("flac");
        if (optJSONObject2 != null) {
            JSONObject optJSONObject3 = optJSONObject2.optJSONObject("audio");
            if (optJSONObject3 != null) {
                // The single FLAC entry counts as one audio stream, and its hosts go to the same
                // primary and backup sets.
                mutableInt2.value++;
                String host = getHost2(getBaseUrl(optJSONObject3));
                if (host != null) {
                    arraySet.add(host);
                }
                Iterator it = getBackupUrls(optJSONObject3).iterator();
                while (it.hasNext()) {
                    String host2 = getHost2((String) it.next());
                    if (host2 != null) {
                        arraySet2.add(host2);
                    }
                }
            }
        }
        return DrawableUtils.builderOf("video=", mutableInt.value, " audio=", mutableInt2.value, " primaries=") + arraySet + " backups=" + arraySet2;
    }

    /**
     * z picks which counter an entry adds to, true for video and false for audio; null array
     * elements count as nothing.
     */
    public static final void collectStreamHosts(MutableInt mutableInt, MutableInt mutableInt2, TreeSet treeSet, TreeSet treeSet2, JSONArray jSONArray, boolean z) {
        if (jSONArray != null) {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    if (z) {
                        mutableInt.value++;
                    } else {
                        mutableInt2.value++;
                    }
                    String host = getHost2(getBaseUrl(optJSONObject));
                    if (host != null) {
                        treeSet.add(host);
                    }
                    Iterator it = getBackupUrls(optJSONObject).iterator();
                    while (it.hasNext()) {
                        String host2 = getHost2((String) it.next());
                        if (host2 != null) {
                            treeSet2.add(host2);
                        }
                    }
                }
            }
        }
    }

    /**
     * Groups entry ids by their URL authorities. The key is a SaveResult of the label str and the
     * comma-joined host:port list in URL order, and the entry's "id" is appended to the list under
     * that key. A missing or negative id is recorded as "?".
     */
    public static final void groupStreamIds(LinkedHashMap linkedHashMap, String str, JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        String baseUrl = getBaseUrl(jSONObject);
        if (StringUtils2.isBlank(baseUrl)) {
            baseUrl = null;
        }
        if (baseUrl != null) {
            arrayList.add(baseUrl);
        }
        arrayList.addAll(getBackupUrls(jSONObject));
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            String hostPort = getHostPort((String) obj);
            if (hostPort != null) {
                arrayList2.add(hostPort);
            }
        }
        int optInt = jSONObject.optInt("id", -1);
        String valueOf = optInt >= 0 ? String.valueOf(optInt) : "?";
        String joinToString = CollectionsKt.joinToString(arrayList2, ",", null, null, 62);
        SaveResult saveResult = new SaveResult(str, joinToString);
        Object obj2 = linkedHashMap.get(saveResult);
        if (obj2 == null) {
            obj2 = new ArrayList();
            linkedHashMap.put(saveResult, obj2);
        }
        ((List) obj2).add(valueOf);
    }


    /**
     * Removes the URLs whose host:port equals str, comparing with StringUtils3.equalsNullable, and
     * counts the entry when something was removed. A blank base makes it return before reading the
     * backups.
     */
    public static final void removeHostUrls(String str, MutableInt mutableInt, JSONObject jSONObject) {
        if (jSONObject != null) {
            String baseUrl = getBaseUrl(jSONObject);
            if (StringUtils2.isBlank(baseUrl)) {
                return;
            }
            ArrayList arrayList = new ArrayList();
            arrayList.add(baseUrl);
            arrayList.addAll(getBackupUrls(jSONObject));
            ArrayList arrayList2 = new ArrayList();
            for (Object obj : arrayList) {
                if (!StringUtils3.equalsNullable(getHostPort((String) obj), str)) {
                    arrayList2.add(obj);
                }
            }
            // Never remove every URL; keep the original list if all match.
            if (arrayList2.isEmpty()) {
                arrayList2 = arrayList;
            }
            // The sizes differ only when at least one URL was removed, so an entry with no
            // matching URL, or one served only by str, is not rewritten or counted.
            if (arrayList2.size() != arrayList.size()) {
                setBaseUrl(jSONObject, (String) CollectionsKt.first(arrayList2));
                setBackupUrls(jSONObject, CollectionsKt.drop(arrayList2, 1));
                mutableInt.value++;
            }
        }
    }

    /**
     * Port-less host of a URL, or null when URI parsing fails or finds no host; used wherever the
     * port does not matter.
     */
    public static String getHost2(String str) {
        try {
            String host = new URI(str).getHost();
            if (host == null || StringUtils2.isBlank(host)) {
                return null;
            }
            return host;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Case-insensitive suffix test, plus two pattern rules. A host starting with "upos-" counts
     * when its first label contains "302": "upos-x302y.example.com" matches, while
     * "upos-x.302.example.com" does not, because only "upos-x" is tested. A ".bilivideo.com" host
     * counts when its first label fits regionMcdnPattern. str must not be null.
     */
    public static boolean isKnownCdnHost(String str) {
        String lowerCase = str.toLowerCase(Locale.ROOT);
        UtilsKt.checkNotNullParam("toLowerCase(...)", lowerCase);
        return StringUtils3.endsWith(lowerCase, ".mcdn.bilivideo.cn", false) || StringUtils3.endsWith(lowerCase, ".mcdn.bilivideo.com", false) || StringUtils3.endsWith(lowerCase, ".szbdyd.com", false) || StringUtils3.endsWith(lowerCase, ".mountaintoys.cn", false) || StringUtils3.endsWith(lowerCase, ".nexusedgeio.com", false) || StringUtils3.endsWith(lowerCase, ".ahdohpiechei.com", false) || (StringUtils3.startsWith(lowerCase, "upos-", false) && StringUtils2.contains(StringUtils2.substringBefore(lowerCase, '.'), "302", false)) || (StringUtils3.endsWith(lowerCase, ".bilivideo.com", false) && regionMcdnPattern.containsMatchIn(lowerCase));
    }

    public static boolean isPcdnUrl(String str) {
        URI uri;
        String host;
        try {
            uri = new URI(str);
            host = uri.getHost();
        } catch (Exception unused) {
            return false;
        }
        if (host == null) {
            return false;
        }
        String string = StringUtils2.isBlank(host) ? null : host;
        if (string == null) {
            return false;
        }
        if (!ipv4Pattern.nativePattern.matcher(string).matches() && !isKnownCdnHost(string)) {
            int port = uri.getPort();
            // -1 means the URL states no port, which is treated like 80 or 443.
            if (port == -1 || port == 80 || port == 443) {
                String rawQuery = uri.getRawQuery();
                return rawQuery != null && rawQueryPattern.containsMatchIn(rawQuery);
            }
            // A non-standard port counts as PCDN.
            return true;
        }
        return true;
    }

    public static String extractHost(String str) {
        String checkedInput = DrawableUtils.checkedValue(str, "input", str);
        char separator = '/';
        String noCar = StringUtils2.trimEnd(checkedInput, separator);
        if (noCar.length() == 0) {
            return null;
        }
        String prefix = "://";
        if (!StringUtils2.contains(noCar, prefix, false)) {
            noCar = "https://".concat(noCar);
        }
        try {
            String host = new URI(noCar).getHost();
            return (host == null || StringUtils2.isBlank(host)) ? null : host;
        } catch (Exception unused) {
            return null;
        }
    }


    /**
     * Finds the first URL, base included at index 0, whose host:port matches str, and makes it the
     * base; the others keep their order behind it. Index 0 means it is already the base, and -1
     * means no match; neither changes the entry or the counter. Example: [B, X, Y] with Y's
     * authority gives base Y and backups [B, X].
     */
    public static final void promoteBackupUrl(String str, MutableInt mutableInt, JSONObject jSONObject) {
        int i;
        if (jSONObject != null) {
            String baseUrl = getBaseUrl(jSONObject);
            if (StringUtils2.isBlank(baseUrl)) {
                return;
            }
            List backupUrls = getBackupUrls(jSONObject);
            ArrayList arrayList = new ArrayList(backupUrls.size() + 1);
            arrayList.add(baseUrl);
            arrayList.addAll(backupUrls);
            Iterator it = arrayList.iterator();
            int i2 = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                } else if (UtilsKt.areEqual(getHostPort((String) it.next()), str)) {
                    i = i2;
                    break;
                } else {
                    i2++;
                }
            }
            if (i <= 0) {
                return;
            }
            Object obj = (String) arrayList.get(i);
            UtilsKt.checkNotNullParam("get(...)", obj);
            ArrayList arrayList2 = new ArrayList(arrayList.size() - 1);
            int size = arrayList.size();
            for (int i3 = 0; i3 < size; i3++) {
                if (i3 != i) {
                    arrayList2.add(arrayList.get(i3));
                }
            }
            setBaseUrl(jSONObject, (String) obj);
            setBackupUrls(jSONObject, arrayList2);
            mutableInt.value++;
        }
    }

    /**
     * "backupUrl" is used when it holds an array, and "backup_url" only otherwise. Empty strings
     * are dropped, and with neither array the shared EmptyList is returned.
     */
    public static List getBackupUrls(JSONObject jSONObject) {
        JSONArray optJSONArray = jSONObject.optJSONArray("backupUrl");
        if (optJSONArray == null && (optJSONArray = jSONObject.optJSONArray("backup_url")) == null) {
            return EmptyList.INSTANCE;
        }
        ArrayList arrayList = new ArrayList(optJSONArray.length());
        int length = optJSONArray.length();
        for (int i = 0; i < length; i++) {
            String optString2 = optJSONArray.optString(i, "");
            UtilsKt.checkNotNull(optString2);
            if (optString2.length() > 0) {
                arrayList.add(optString2);
            }
        }
        return arrayList;
    }

    /**
     * A non-empty "baseUrl" wins; otherwise "base_url" is read. With neither key set, the result
     * is an empty string rather than null, which callers test with isBlank.
     */
    public static String getBaseUrl(JSONObject jSONObject) {
        String optString = jSONObject.optString("baseUrl", "");
        UtilsKt.checkNotNull(optString);
        if (optString.length() <= 0) {
            optString = jSONObject.optString("base_url", "");
            UtilsKt.checkNotNullParam("optString(...)", optString);
        }
        return optString;
    }

    public static String replaceUrlHost(String str, String str2) {
        try {
            URI uri = new URI(str);
            String scheme = uri.getScheme();
            if (scheme == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            String rawPath = uri.getRawPath();
            if (rawPath != null) {
                sb.append(rawPath);
            }
            String rawQuery = uri.getRawQuery();
            if (rawQuery != null) {
                sb.append('?');
                sb.append(rawQuery);
            }
            String rawFragment = uri.getRawFragment();
            if (rawFragment != null) {
                sb.append('#');
                sb.append(rawFragment);
            }
            return scheme + "://" + str2 + ((Object) sb);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * The same JSONArray instance is stored under both keys, so an in-place change through one key
     * is seen under the other. A failure from put is rethrown unchecked.
     */
    public static void setBackupUrls(JSONObject jSONObject, List list) {
        try {
            JSONArray jSONArray = new JSONArray();
            for (String str : (List<String>) list) {
                jSONArray.put(str);
            }
            jSONObject.put("backupUrl", jSONArray);
            jSONObject.put("backup_url", jSONArray);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Writes both spellings, so a reader of either key sees the new base.
     */
    public static void setBaseUrl(JSONObject jSONObject, String str) {
        try {
            jSONObject.put("baseUrl", str);
            jSONObject.put("base_url", str);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type exists only so callers can write "throw sneakyThrow(...)", which ends
        // the path for the compiler; the method always throws and never returns.
        throw (T) thrown;
    }

}
