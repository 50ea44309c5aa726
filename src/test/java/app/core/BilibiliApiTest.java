package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The API client against stubs/SiteStub.java (reached through the JVM hosts file stubs/hosts and
 * the stub's trust store): feed and video, play URL, comments, favourites and history, follows,
 * spaces, live, the QR login, and the error paths the screens check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public final class BilibiliApiTest {
    /**
     * Set only when this class launched the server; it stays null when a server was already
     * listening, so stopStub leaves that server alone.
     */
    static Process stub;

    @BeforeClass
    public static void startStub() throws Exception {
        // Set before any connection is made, because the JVM's default SSL context reads these
        // properties when it is first built.
        System.setProperty("javax.net.ssl.trustStore", new File("stubs/truststore.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        // Only start a server when none answers, so a second class calling startStub in the same
        // JVM reuses the running one.
        if (!listening()) {
            // Runs the stub as a single-file source program with the java binary of the running
            // JDK; inheritIO sends its output to the test log.
            stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/SiteStub.java").inheritIO().start();
            Process started = stub;
            // Destroys the launched process if the JVM exits without stopStub having run.
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            // Polls up to 120 times, 250 ms apart (about 30 s), while the stub compiles and
            // starts.
            for (int i = 0; i < 120 && !listening(); i++) Thread.sleep(250);
        }
        // Fails the whole class early when nothing listens after the wait.
        assertTrue("stub server on 127.0.0.1:443", listening());
    }

    /**
     * Probes the port with a 200 ms connect timeout; any exception, refused or timed out, counts
     * as not listening, and try-with-resources closes the socket either way.
     */
    static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterClass
    public static void stopStub() throws InterruptedException {
        // waitFor after destroyForcibly lets the process end before the next class probes the
        // port; clearing the field keeps a second call from acting on it again.
        if (stub != null) stub.destroyForcibly().waitFor();
        stub = null;
    }

    @Before
    public void setUp() {
        // AccountStore is bound to the Robolectric application each test, since that application
        // is replaced between tests.
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    /** Logs in with the QR flow the profile page runs: generate, scan (the phone), poll, save. */
    public static long login() throws Exception {
        JSONObject gen = new JSONObject(BilibiliApi.httpGet(10000,
                "https://passport.bilibili.com/x/passport-login/web/qrcode/generate", HttpHeaders.build(false, false)))
                .getJSONObject("data");
        String key = gen.getString("qrcode_key");
        // Polled before the scan URL is fetched, the login must still be pending (86101); the same
        // poll after the fetch must answer 0.
        JSONObject waiting = new JSONObject(BilibiliApi.httpGet(10000,
                "https://passport.bilibili.com/x/passport-login/web/qrcode/poll?qrcode_key=" + key,
                HttpHeaders.build(false, false))).getJSONObject("data");
        assertEquals(86101, waiting.getInt("code"));
        // Fetching the generated URL plays the phone's scan, which is what turns the next poll
        // into success.
        assertNotNull(BilibiliApi.httpGet(10000, gen.getString("url"), HttpHeaders.build(false, false)));
        JSONObject done = new JSONObject(BilibiliApi.httpGet(10000,
                "https://passport.bilibili.com/x/passport-login/web/qrcode/poll?qrcode_key=" + key,
                HttpHeaders.build(false, false))).getJSONObject("data");
        assertEquals(0, done.getInt("code"));
        // The success URL carries the cookies as query parameters; Long.parseLong throws if
        // DedeUserID is missing, and optString gives "" when there is no refresh_token.
        Map<String, String> cookies = AuthManager.INSTANCE.parseQuery(done.getString("url"));
        long mid = Long.parseLong(cookies.get("DedeUserID"));
        AuthManager.INSTANCE.saveLogin(cookies.get("SESSDATA"), cookies.get("bili_jct"), mid,
                done.optString("refresh_token"), "qr");
        assertTrue(AuthManager.INSTANCE.isLoggedIn());
        return mid;
    }

    @Test
    public void videoPageRelatedAndPlayUrl() {
        VideoInfo info = BilibiliApi.getVideoPage("BV1St411A001");
        assertEquals("Trains at dawn", info.title);
        assertEquals("Alice Up", info.ownerName);
        assertEquals(2, info.pages.size());
        // Three related videos for this fixture; the raw List cast matches the untyped items
        // field.
        assertEquals(3, ((java.util.List) BilibiliApi.getRelatedVideosPage("BV1St411A001", "").items).size());
        // Logged out, the service caps the stream at 480P (qn 32); the hevc track is picked.
        StreamInfo s = BilibiliApi.getVideoPlayUrl("BV1St411A001", 5001, 80, "hevc", null);
        assertTrue(s.isDash);
        // The client reports the quality the service granted, not the 80 asked for.
        assertEquals(32, s.quality);
        assertEquals(12, s.codecId);
        assertTrue(s.url.startsWith("https://upos-sz-mirrorcos.bilivideo.com/"));
        assertEquals(30280, s.audioId);
    }

    @Test
    public void writesNeedLoginAndReportTheCode() {
        // A like without login fails, and lastError keeps the service's code in the form
        // "code=<n>"; history returns null rather than an empty list.
        assertFalse(BilibiliApi.likeVideo(1001, true));
        assertTrue(BilibiliApi.lastError, BilibiliApi.lastError.startsWith("code=-101"));
        assertNull(BilibiliApi.getHistory(1, 20, "archive"));
    }

    @Test
    public void networkFailureGivesNullAndAReason() {
        // Nothing listens on port 1, so httpGet returns null instead of throwing and leaves a
        // reason in lastError.
        assertNull(BilibiliApi.httpGet(2000, "https://127.0.0.1:1/x", HttpHeaders.build(false, false)));
        assertNotNull(BilibiliApi.lastError);
    }

    @Test
    public void loginThenLikeCommentFavouriteHistoryAndFollow() throws Exception {
        long mid = login();
        assertTrue(BilibiliApi.likeVideo(1002, true));
        assertTrue(BilibiliApi.checkLikeStatus(1002));
        // Liking an already liked video fails with 65006, so the like is not repeatable.
        assertFalse(BilibiliApi.likeVideo(1002, true));
        assertTrue(BilibiliApi.lastError.startsWith("code=65006"));

        JSONObject added = BilibiliApi.replyComment(1, 1002, 0, 0, "Made it, tasty");
        assertEquals("Made it, tasty", added.getJSONObject("reply").getJSONObject("content").getString("message"));
        // The page lists two replies once the new comment is added.
        JSONArray replies = BilibiliApi.getCommentPage(1, 20, 1002, null).getJSONArray("replies");
        assertEquals(2, replies.length());
        // The returned rpid is the key for the comment's later like and delete.
        long rpid = added.getLong("rpid");
        assertTrue(BilibiliApi.likeComment(1002, rpid, true, 1));
        assertTrue(BilibiliApi.deleteComment(1, 1002, rpid));

        JSONObject folders = BilibiliApi.getFavoriteFolders(mid, 1003);
        // The first folder's id goes to updateVideoFolders as a string.
        long folderId = folders.getJSONArray("list").getJSONObject(0).getLong("id");
        assertTrue(BilibiliApi.updateVideoFolders(1003, String.valueOf(folderId), ""));
        assertTrue(BilibiliApi.checkFavoriteStatus(1003));
        assertTrue(BilibiliApi.addToWatchLater(1003));
        // A second add of the same video to watch later fails.
        assertFalse(BilibiliApi.addToWatchLater(1003));

        // The player's reporter sends page 2 (cid 5002) of video 1001 through its ProgressTask.
        androidx.media3.exoplayer.ExoPlayer player =
                new androidx.media3.exoplayer.ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        // Values for PlaybackReporter's eleven providers, in constructor order; 5002L is the cid
        // that must show up in history.
        Object[] values = {player, "BV1St411A001", 5002L, 0L, null, false, 1001L, 175, 0L, 0, false};
        ValueProvider[] p = new ValueProvider[values.length];
        // The copy into v is needed because a lambda cannot capture the changing loop index; each
        // provider returns its own fixed value.
        for (int i = 0; i < p.length; i++) { Object v = values[i]; p[i] = () -> v; }
        // reportProgress runs on the given executor, so the history entry arrives asynchronously
        // and is polled for below.
        new PlaybackReporter(java.util.concurrent.Executors.newSingleThreadExecutor(), p[0], p[1], p[2], p[3], p[4], p[5],
                p[6], p[7], p[8], p[9], p[10]).reportProgress(3, false);
        JSONObject seen = null;
        // Up to 50 reads, 100 ms apart (about 5 s), for the entry whose kid is 1001; if it never
        // appears, seen stays null and the title check throws NullPointerException.
        for (int i = 0; i < 50 && seen == null; i++, Thread.sleep(100)) {
            JSONArray list = BilibiliApi.getHistory(1, 20, "archive").getJSONArray("list");
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getLong("kid") == 1001) seen = list.getJSONObject(j);
            }
        }
        assertEquals("Trains at dawn", seen.getString("title"));
        assertEquals(5002, seen.getJSONObject("history").getLong("cid"));
        assertEquals(0, seen.getInt("progress"));
        // Releases the player built only for the reporter.
        player.release();

        // Follow status goes from false to true, and the following list then holds two users.
        assertFalse(BilibiliApi.checkFollowStatus(20002));
        assertTrue(BilibiliApi.followUser(20002, true));
        assertTrue(BilibiliApi.checkFollowStatus(20002));
        assertEquals(2, BilibiliApi.getFollowingUsers(1, 20, "").getJSONArray("list").length());

        // Logged in, the stream reaches 1080P.
        assertEquals(80, BilibiliApi.getVideoPlayUrl("BV1St411A002", 5003, 80, null, null).quality);
    }

    @Test
    public void homeFeedSearchEmotesAndCommandDanmaku() throws Exception {
        // Twelve cards on the first recommended page of the fixture.
        assertEquals(12, BilibiliApi.fetchRecommendWeb(1, "", false).getJSONArray("item").length());
        JSONArray found = BilibiliApi.searchByType2("video", "train", 1, 42, "", java.util.Collections.emptyMap())
                .getJSONArray("result");
        assertEquals(3, found.length());
        java.util.List packages = BilibiliApi.fetchEmotePanels();
        assertEquals(2, packages.size());
        // The kaomoji package has text emotes only.
        assertNull(((ReplyEmote) ((EmotePackage) packages.get(1)).emotes.get(0)).imageUrl);
        // Command danmaku of video 1001, page cid 5001: the first is a grade command at 20 s
        // (20_000 ms).
        java.util.List commands = BilibiliApi.getCommandDanmaku(1001, 5001);
        assertEquals("#GRADE#", ((DanmakuCommand) commands.get(0)).command);
        assertEquals(20_000, ((DanmakuCommand) commands.get(0)).progressMs);
        // The following feed needs a login.
        assertNull(BilibiliApi.INSTANCE.getDynamicFeed("all", "", "itemOpusStyle"));
    }

    @Test
    public void spaceAndLive() throws Exception {
        // Space videos arrive nested under list.vlist.
        assertEquals(3, BilibiliApi.getSpaceVideos(30, 20001, null).getJSONObject("list").getJSONArray("vlist").length());
        assertEquals("Beijing", BilibiliApi.getSpaceIpLocation(20001));
        assertEquals("Alice Up", BilibiliApi.getUserCardInfo(20001).get("name"));
        JSONArray rooms = BilibiliApi.getRecommendedLive(1, 20, 0, 0).getJSONArray("list");
        assertEquals(2, rooms.length());
        // optJSONObject returns null when playurl_info is absent, which the assert catches.
        JSONObject play = BilibiliApi.getLivePlayUrl(7001, 10000, true);
        assertEquals(1, play.getInt("live_status"));
        assertNotNull(play.optJSONObject("playurl_info"));
    }
}
