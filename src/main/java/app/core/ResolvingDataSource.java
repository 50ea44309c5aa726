/*
 * Wraps an upstream DataSource so that each open may swap the request URI for one looked up in the
 * player activity's state, chosen by resolver.mode. Reads, response headers and transfer listeners
 * pass straight through. getUri reports the upstream URI, and close reaches upstream only after an
 * open.
 */
package app.core;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import com.elvetix.bt.NativePlayerActivity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 打开前按播放页的改写器或映射表替换请求地址的 DataSource 包装.
 */
public final class ResolvingDataSource implements DataSource {
    public final ResolveSpec resolver;
    public final DataSource upstream;
    /**
     * This is set before upstream.open is called, so a close after a failed open still reaches
     * upstream. close clears it, so a second close is not forwarded.
     */
    public boolean opened;

    public ResolvingDataSource(DataSource upstream, ResolveSpec resolver) {
        this.upstream = upstream;
        this.resolver = resolver;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    /**
     * Mode 0 asks the player's manifest URLs for the same file on the base host the line fallback
     * chose; any other mode uses the player's play-url refresh table (cachedStreams). If no
     * replacement is found, the original spec is opened unchanged.
     */
    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        DataSpec resolved = dataSpec;
        NativePlayerActivity nativePlayerActivity = resolver.player;
        switch (resolver.mode) {
            case 0: {
                UtilsKt.checkParameterIsNotNull("spec", dataSpec);
                ManifestUrls rewriter = nativePlayerActivity.manifestUrls;
                String url = dataSpec.uri.toString();
                UtilsKt.checkExpressionValueIsNotNull("toString(...)", url);
                String rewritten = rewriter.findUrlOnBaseHost(url);
                if (rewritten == null) {
                    break;
                }
                Uri uri = Uri.parse(rewritten);
                // Only the uri is replaced; the other fields are copied as they are.
                resolved = dataSpec.withUri(uri);
                break;
            }
            default: {
                UtilsKt.checkParameterIsNotNull("spec", dataSpec);
                String url = dataSpec.uri.toString();
                UtilsKt.checkExpressionValueIsNotNull("toString(...)", url);
                // cachedStreams is a two-level map. The outer key comes from extractHost(url), and
                // each inner map is keyed by extractDomain(url).
                Map table = nativePlayerActivity.cachedStreams;
                UtilsKt.checkParameterIsNotNull("table", table);
                boolean empty = table.isEmpty();
                String rewritten = null;
                String tableKey;
                Map entries;
                // An empty table or a null host skips the lookup, which leaves rewritten null and
                // the request unchanged.
                if (!empty && (tableKey = MediaUtils.extractHost(url)) != null) {
                    entries = (Map) table.get(tableKey);
                } else {
                    entries = null;
                }
                if (entries != null) {
                    String value = (String) entries.get(MediaUtils.extractDomain(url));
                    // When the inner map has no value for the domain, its first value is tried
                    // instead. newerUrlIfDeadline then picks the replacement from the URL and that
                    // value, and a null result keeps the original spec.
                    rewritten = MediaUtils.newerUrlIfDeadline(url, value == null ? (String) CollectionUtils.first(entries.values()) : value);
                }
                if (rewritten == null) {
                    break;
                }
                Uri uri = Uri.parse(rewritten);
                resolved = dataSpec.withUri(uri);
                break;
            }
        }
        opened = true;
        return upstream.open(resolved);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        return upstream.read(buffer, offset, length);
    }

    @Override
    public final Uri getUri() {
        Uri uri = upstream.getUri();
        if (uri == null) return null;
        // The switch has only a default branch, so every mode returns the upstream URI as it is.
        switch (resolver.mode) {
            default:
                return uri;
        }
    }

    @Override
    public final void close() throws IOException {
        if (opened) {
            opened = false;
            upstream.close();
        }
    }

    @Override
    public final Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }
}
