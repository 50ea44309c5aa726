/*
 * Checks NativePlayerActivity.isValidEntry on sample urls: http or https urls naming an .m3u8 file
 * (upper case and a query allowed) or an .mp4 file pass, while an html page, a blob url and an
 * empty string fail.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvetix.bt.NativePlayerActivity;

import org.junit.Test;

/** The plug-in sniffer keeps only playable stream urls (ActionDispatcher2 13, TaskRunnable 10's prefetch check). */
public final class PlayerSourceRulesTest {
    @Test
    public void sniffedUrlMustBeHttpStream() {
        assertTrue(NativePlayerActivity.isValidEntry("https://cdn.example/v/index.M3U8?deadline=1"));
        assertTrue(NativePlayerActivity.isValidEntry("http://cdn.example/a.mp4"));
        assertFalse(NativePlayerActivity.isValidEntry("https://cdn.example/page.html"));
        assertFalse(NativePlayerActivity.isValidEntry("blob:https://cdn.example/a.mp4"));
        assertFalse(NativePlayerActivity.isValidEntry(""));
    }
}
