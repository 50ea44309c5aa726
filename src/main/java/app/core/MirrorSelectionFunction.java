/*
 * Callback whose behaviour depends on type. Type 0 starts a new thread running a TaskRunnable7
 * built from the video, folder and grid state and the given long. Any other type turns a stream
 * URL into an ordered list of URLs to try: the URL itself, then its representations on other
 * hosts, with hosts already tried moved out of the leading unseen part. When allowSwap is set,
 * that list is also combined with candidate URLs that may be refreshed from the activity's cached
 * streams and with mirror hosts. The result is a SourceResult whose count is the number of unseen
 * entries, and the shared AtomicBoolean limits the mirror log to the first call that adds entries.
 */
package app.core;

import android.util.Log;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MirrorSelectionFunction implements ValueTransform {

    public final int type;
    /**
     * A VideoItem for type 0; the player activity for any other type.
     */
    public final Object host;
    public final boolean allowSwap;
    /**
     * A FolderInfo for type 0; otherwise an AtomicBoolean shared between calls so that only one of
     * them writes the mirror log lines.
     */
    public final Object flag;
    /**
     * A FavoritesGridView for type 0; otherwise the set of getHostPort values already tried, used
     * to filter candidates.
     */
    public final Object seenHosts;

    public MirrorSelectionFunction(Object host, boolean allowSwap, Object flag, Object seenHosts, int type) {
        this.type = type;
        this.host = host;
        this.allowSwap = allowSwap;
        this.flag = flag;
        this.seenHosts = seenHosts;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                VideoItem video = (VideoItem) this.host;
                boolean allowSwap = this.allowSwap;
                FolderInfo folderInfo = (FolderInfo) this.flag;
                FavoritesGridView favoriteFolderState = (FavoritesGridView) this.seenHosts;
                // The argument is unboxed as a Long, so a null or non-Long input throws before the
                // thread starts.
                long longValue = (Long) obj;
                new Thread(new TaskRunnable7(video, allowSwap, folderInfo, longValue, favoriteFolderState)).start();
                // Returns at once; the real work runs on the new thread.
                return MediaHelper.UNIT;
            default:
                NativePlayerActivity activity = (NativePlayerActivity) this.host;
                boolean addMirrors = this.allowSwap;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.flag;
                Set set = (Set) this.seenHosts;
                String url = (String) obj;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                UtilsKt.checkParameterIsNotNull("url", url);
                List representations = activity.manifestUrls.getRepresentationsFor(url);
                // A URL with no known representations yields SourceResult.EMPTY without any
                // further work.
                if (representations.isEmpty()) {
                    return SourceResult.EMPTY;
                }
                List original = UtilsKt.singletonListOf(url);
                ArrayList otherHosts = new ArrayList();
                Iterator iterator = representations.iterator();
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    // Keeps only representations on a different host from the requested URL, so
                    // the requested URL stays first in candidates and same-host copies are
                    // dropped.
                    if (!UtilsKt.areEqual(StreamUrls.getHostPort((String) next), StreamUrls.getHostPort(url))) {
                        otherHosts.add(next);
                    }
                }
                ArrayList candidates = CollectionsKt.plus(original, otherHosts);
                ArrayList unseen = new ArrayList();
                int candidateCount = candidates.size();
                for (int i = 0; i < candidateCount; i++) {
                    Object candidate = candidates.get(i);
                    // Drops candidates whose host was already tried; e.g. candidates on hosts A,
                    // B, C with A seen leave unseen as B, C.
                    if (!CollectionsKt.containsElement(set, StreamUrls.getHostPort((String) candidate))) {
                        unseen.add(candidate);
                    }
                }
                // fall back to every candidate when all hosts were already tried
                if (unseen.isEmpty()) {
                    unseen = candidates;
                }
                // Without mirrors the result is just the unseen list, and its size is the
                // SourceResult count.
                if (addMirrors) {
                    List mirrorHosts = MirrorHosts.mirrorHosts;
                    ArrayList rewritten = new ArrayList(CollectionUtils.collectionSizeOrDefault(candidates, 10));
                    int count = candidates.size();
                    int index = 0;
                    while (true) {
                        Map hostMap = null;
                        String refreshedUrl = null;
                        if (index >= count) {
                            break;
                        }
                        Object item = candidates.get(index);
                        index++;
                        String candidateUrl = (String) item;
                        Object table = activity.cachedStreams;
                        UtilsKt.checkParameterIsNotNull("requestUrl", candidateUrl);
                        UtilsKt.checkParameterIsNotNull("table", table);
                        // When the activity has cached streams, looks up the per-host map for this
                        // URL and asks newerUrlIfDeadline for a replacement using the entry for
                        // its domain; URLs with no replacement are kept, so rewritten matches
                        // candidates in size and order.
                        if (!((Map) table).isEmpty()) {
                            String extractHost = MediaUtils.extractHost(candidateUrl);
                            if (extractHost != null) {
                                hostMap = (Map) ((Map) table).get(extractHost);
                            }
                        }
                        if (hostMap != null) {
                            refreshedUrl = MediaUtils.newerUrlIfDeadline(candidateUrl, (String) hostMap.get(MediaUtils.extractDomain(candidateUrl)));
                        }
                        if (refreshedUrl != null) {
                            candidateUrl = refreshedUrl;
                        }
                        rewritten.add(candidateUrl);
                    }
                    // Target is 12 entries beyond those already seen; e.g. 3 candidates with 2
                    // unseen gives 3 + 12 - 2 = 13.
                    int targetCount = (candidates.size() + 12) - unseen.size();
                    int rewrittenCount = rewritten.size();
                    Object found = null;
                    for (int i3 = 0; i3 < rewrittenCount; i3++) {
                        Object entry = rewritten.get(i3);
                        String entryUrl = (String) entry;
                        UtilsKt.checkParameterIsNotNull("url", entryUrl);
                        String hostPort = StreamUrls.getHostPort(entryUrl);
                        // Mirror extension happens only when some rewritten URL's host starts with
                        // upos- and ends with the fixed domain suffix; the first such URL serves
                        // as the template.
                        if (hostPort != null && StringUtils3.startsWith(hostPort, "upos-", false) && StringUtils3.endsWith(hostPort, ".bilivideo.com", false)) {
                            found = entry;
                            break;
                        }
                    }
                    String uposUrl = (String) found;
                    if (uposUrl != null) {
                        // Collects hosts already present so mirror hosts repeating them can be
                        // filtered out.
                        HashSet knownHosts = new HashSet();
                        int knownCount = rewritten.size();
                        for (int i4 = 0; i4 < knownCount; i4++) {
                            String knownHost = StreamUrls.getHostPort((String) rewritten.get(i4));
                            if (knownHost != null) {
                                knownHosts.add(knownHost);
                            }
                        }
                        List mirrorList = MirrorHosts.activeMirrorHosts;
                        UtilsKt.checkParameterIsNotNull("<this>", mirrorList);
                        // Chains the active mirror hosts through a filter keyed on knownHosts, a
                        // pairing step built from the template URL, and a second filter.
                        IterableWrapper iterableWrapper = new IterableWrapper(0, mirrorList);
                        VisibilityCallback visibilityCallback = new VisibilityCallback(13, knownHosts);
                        FilterSpec filterSpec = new FilterSpec(iterableWrapper, true, visibilityCallback);
                        HistoryComparator historyComparator = new HistoryComparator(uposUrl, 4);
                        PairIterable pairIterable = new PairIterable(filterSpec, historyComparator, 1);
                        OptionChangeListener optionChangeListener = new OptionChangeListener(14);
                        FilterSpec filterSpec2 = new FilterSpec(pairIterable, false, optionChangeListener);
                        // Takes at most targetCount minus the current size from that chain; e.g.
                        // 13 - 3 gives up to 10 entries, and a negative gap is clamped to 0 so
                        // nothing is added.
                        int missing = targetCount - rewritten.size();
                        if (missing < 0) {
                            missing = 0;
                        }
                        if (missing >= 0) {
                            List listOrSingle = IterableUtils.toListOrSingle(missing == 0 ? EmptyItems.EMPTY : (Object) filterSpec2 instanceof DropTakeSequence ? ((DropTakeSequence) (Object) filterSpec2).take(missing) : new CountSequence(filterSpec2, missing));
                            rewritten = CollectionsKt.plus(rewritten, listOrSingle);
                        } else {
                            String message = StringUtil.joinWithInt(missing, "Requested element count ", " is less than zero.");
                            throw new IllegalArgumentException(message.toString());
                        }
                    }
                    ArrayList result = CollectionsKt.plus(unseen, CollectionsKt.takeFirst(candidates.size(), rewritten));
                    // Logs only when result is longer than unseen, and only for the call whose
                    // compareAndSet flips the shared flag from false to true.
                    if (result.size() > unseen.size() && atomicBoolean.compareAndSet(false, true)) {
                        String added = CollectionsKt.joinToString(CollectionsKt.takeFirst(unseen.size(), result), " ", null, new LabelFormatter(28), 30);
                        String platform = null;
                        // Pulls the lowercase platform query value from the requested URL for the
                        // log text; platform stays null when the URL has none.
                        Pattern compile = Pattern.compile("[?&]platform=([a-z]+)");
                        UtilsKt.checkNotNullParam("compile(...)", compile);
                        Matcher matcher = compile.matcher(url);
                        UtilsKt.checkNotNullParam("matcher(...)", matcher);
                        RegexMatch match = RegexFinder.find(matcher, 0, url);
                        if (match != null) {
                            platform = (String) ((ReversibleMatchList) match.getGroups()).get(1);
                        }
                        activity.logOverlay().info(UiHelper.builderOf("", result.size() - unseen.size(), "(platform=", platform, "): ").append(added).toString());
                        Log.w("BTNet", UiHelper.builderOf("mirrors +", result.size() - unseen.size(), " platform=", platform, ": ").append(added).toString());
                    }
                    // The count marks how many leading entries are unseen ones, with the combined
                    // list after it.
                    return new SourceResult(unseen.size(), result);
                }
                return new SourceResult(unseen.size(), unseen);
        }
    }
}
