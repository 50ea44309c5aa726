/*
 * Delivers seek-preview thumbnails to the player in two steps. A kind 1 task, built with a
 * SpriteCache, loads a tile on its own thread and queues a kind 0 task with runOnUiThread. The
 * kind 0 task checks the result against the activity's current request id, the pending token for
 * its position and the session id. It then shows the bitmap or a fallback, or reports the result
 * as discarded.
 */
package app.core;

import android.graphics.Bitmap;

import com.elvetix.bt.NativePlayerActivity;

public final class ThumbnailTask implements Runnable {
    public final int kind;
    public final NativePlayerActivity activity;
    public final int position;
    public final Object payload;
    public final long requestId;
    public final long sessionId;
    public final long timestamp;
    public final long token;

    public ThumbnailTask(long requestId, NativePlayerActivity activity, int position, long token, long sessionId, Bitmap bitmap, long timestamp) {
        this.kind = 0;
        this.requestId = requestId;
        this.activity = activity;
        this.position = position;
        this.token = token;
        this.sessionId = sessionId;
        this.payload = bitmap;
        this.timestamp = timestamp;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0:
                long requestId = this.requestId;
                NativePlayerActivity nativePlayerActivity = this.activity;
                // A result from a superseded request is dropped without calling
                // onThumbnailDiscarded.
                if (requestId != nativePlayerActivity.thumbRequestId) {
                    return;
                }
                Long currentToken = (Long) nativePlayerActivity.pendingThumbTokens.get(this.position);
                // A token match consumes the pending entry for this position even when the session
                // check below fails.
                boolean matches = currentToken != null && currentToken.longValue() == this.token;
                if (matches) {
                    nativePlayerActivity.pendingThumbTokens.remove(Integer.valueOf(this.position));
                }
                if (matches && this.sessionId == nativePlayerActivity.thumbSessionId) {
                    nativePlayerActivity.pendingThumbRequest = -1L;
                    Bitmap bitmap = (Bitmap) this.payload;
                    if (bitmap != null) {
                        nativePlayerActivity.showThumbnail(this.timestamp, bitmap);
                        return;
                    } else {
                        // A null bitmap from loadTile still clears the pending request and shows
                        // the fallback for the same time.
                        nativePlayerActivity.showThumbnailFallback(this.timestamp);
                        return;
                    }
                }
                nativePlayerActivity.onThumbnailDiscarded();
                return;
            default:
                SpriteCache spriteCache = (SpriteCache) this.payload;
                long tileTime = this.requestId;
                NativePlayerActivity nativePlayerActivity2 = this.activity;
                long tokenValue = this.token;
                int positionValue = this.position;
                long sessionValue = this.sessionId;
                long timestampValue = this.timestamp;
                // Arguments shift one place when the kind 0 task is built: its requestId is
                // this.token, its token is this.sessionId, its sessionId is this.timestamp, and
                // its timestamp is this.requestId, which is also the tile time passed to loadTile.
                nativePlayerActivity2.runOnUiThread(new ThumbnailTask(tokenValue, nativePlayerActivity2, positionValue, sessionValue, timestampValue, spriteCache.loadTile(tileTime, new CidMatcher(tokenValue, nativePlayerActivity2, 1)), tileTime));
                return;
        }
    }

    public ThumbnailTask(SpriteCache spriteCache, long requestId, NativePlayerActivity activity, long token, int position, long sessionId, long timestamp) {
        this.kind = 1;
        this.payload = spriteCache;
        this.requestId = requestId;
        this.activity = activity;
        this.token = token;
        this.position = position;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
    }
}
