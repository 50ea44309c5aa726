/*
 * Maps a playback time to a tile within a grid of sprite-sheet images and decodes that tile with
 * BitmapRegionDecoder. locate does the pure time-to-tile arithmetic. getTile answers only from
 * memory, while loadTile may download a sheet outside the lock and add its decoder to a four-entry
 * cache ordered by access. All mutable state is guarded by lock. reset increments generation,
 * recycles every cached decoder and installs new sprite info; loadTile discards downloads begun
 * under an older generation. The most recently decoded tile is kept so that repeated requests for
 * the same tile skip decoding.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频快照（进度条缩略图）管理：按时间定位雪碧图中的图块，并缓存区域解码器。
 */
public final class SpriteCache {
    /**
     * Incremented by reset; loadTile compares its snapshot of this value with the current one to
     * reject decoders for replaced sprite info.
     */
    public long generation;
    public Bitmap lastBitmap;
    public VideoShot spriteInfo;
    public final Object lock = new Object();
    /**
     * Access order (true) moves each entry to the tail on get, so the head is the least recently
     * used decoder; cacheDecoder enforces the limit of 4.
     */
    public final LinkedHashMap decoderCache = new LinkedHashMap(4, 0.75f, true);
    public int lastIndex = -1;
    /**
     * lastColumn holds the tile's row and lastRow its column, and the comparisons in getTile and
     * loadTile use that same pairing.
     */
    public int lastColumn = -1;
    public int lastRow = -1;

    /**
     * Returns null for empty timestamp or URL lists and for non-positive grid sizes; otherwise
     * tiles are numbered continuously across all sheet images.
     */
    public static ThumbnailLocation locate(long timeMs, VideoShot spriteInfo) {
        List timestamps = spriteInfo.timestamps;
        int columns = spriteInfo.columns;
        ArrayList imageUrls = spriteInfo.imageUrls;
        if (timestamps.isEmpty() || imageUrls.isEmpty() || columns <= 0) {
            return null;
        }
        int rows = spriteInfo.rows;
        if (rows <= 0 || spriteInfo.tileWidth <= 0 || spriteInfo.tileHeight <= 0) {
            return null;
        }
        int i = columns * rows;
        // The total tile count is computed as a long and capped at Integer.MAX_VALUE; for example,
        // 3 images of 10x10 give 300.
        long j = ((long) imageUrls.size()) * ((long) i);
        if (j > 2147483647L) {
            j = 2147483647L;
        }
        // The last usable index is limited both by the number of timestamps and by the number of
        // tiles.
        int min = Math.min(timestamps.size(), (int) j) - 1;
        if (min < 0) {
            return null;
        }
        double d = timeMs;
        Double.isNaN(d);
        // Timestamps are compared in seconds, and the binary search below requires them to be
        // sorted in ascending order.
        Double valueOf = Double.valueOf(d / 1000.0d);
        int size = timestamps.size();
        int size2 = timestamps.size();
        if (size < 0) {
            throw new IllegalArgumentException(StringUtils.joinWithInt(size, "fromIndex (0) is greater than toIndex (", ")."));
        }
        if (size > size2) {
            throw new IndexOutOfBoundsException("toIndex (" + size + ") is greater than size (" + size2 + ").");
        }
        int i2 = size - 1;
        int i3 = 0;
        int i4 = -1;
        // 二分查找；未命中时取前一个时间点
        while (true) {
            if (i3 > i2) {
                // On a miss, the insertion point is encoded as -(insertionPoint) - 1.
                i4 = (-i3) - 1;
                break;
            }
            int i5 = (i3 + i2) >>> 1;
            int nullsFirstCompare = CommonUtils.nullsFirstCompare((Comparable) timestamps.get(i5), valueOf);
            if (nullsFirstCompare < 0) {
                i3 = i5 + 1;
            } else if (nullsFirstCompare <= 0) {
                i4 = i5;
                break;
            } else {
                i2 = i5 - 1;
            }
        }
        if (i4 < 0) {
            // Converts a miss to the preceding timestamp's index. For timestamps [0, 5, 10] and
            // 7000 ms, the insertion point is 2 and the index becomes 1; a time before the first
            // entry yields -1, which the clamp raises to 0.
            i4 = (-(i4 + 1)) - 1;
        }
        // Times past the last usable tile are clamped to min.
        int c = UtilsKt.coerceInInt(i4, 0, min);
        // With 10 columns x 10 rows (100 tiles per image) and c = 257: image 2, offset 57, row 5,
        // column 7.
        int i6 = c / i;
        int i7 = c % i;
        int i8 = i7 / columns;
        int i9 = i7 % columns;
        return new ThumbnailLocation(
                i6,
                i8,
                i9,
                spriteInfo.tileWidth,
                spriteInfo.tileHeight);
    }

    /**
     * If the index already has a live decoder, the passed one is recycled (unless it is the same
     * object) and the cached one is returned, so callers must use the return value.
     */
    public final BitmapRegionDecoder cacheDecoder(int imageIndex, BitmapRegionDecoder decoder) {
        BitmapRegionDecoder cached = getCachedDecoder(imageIndex);
        if (cached != null) {
            if (!cached.equals(decoder) && !decoder.isRecycled()) {
                decoder.recycle();
            }
            return cached;
        } else {
            Integer key = Integer.valueOf(imageIndex);
            LinkedHashMap cache = this.decoderCache;
            // The new key goes to the tail, and the loop evicts from the head until at most 4
            // remain, recycling each evicted decoder.
            cache.put(key, decoder);
            Iterator iterator = cache.entrySet().iterator();
            while (cache.size() > 4 && iterator.hasNext()) {
                Object value = ((Map.Entry) iterator.next()).getValue();
                BitmapRegionDecoder regionDecoder = (BitmapRegionDecoder) value;
                iterator.remove();
                if (!regionDecoder.isRecycled()) {
                    regionDecoder.recycle();
                }
            }
            return decoder;
        }
    }

    /**
     * The tile's rectangle is col*tileWidth by row*tileHeight; for example, col 2 with width 160
     * spans x from 320 to 480. It returns null if the decoder is recycled, the rectangle exceeds
     * the image, or decoding fails or yields null.
     */
    public final Bitmap decodeTile(ThumbnailLocation location, BitmapRegionDecoder decoder) {
        int col = location.col;
        if (!decoder.isRecycled()) {
            int row = location.row;
            int tileWidth = location.xSize;
            int tileHeight = location.ySize;
            int left = col * tileWidth;
            int top = row * tileHeight;
            int right = left + tileWidth;
            if (right <= decoder.getWidth()) {
                int bottom = top + tileHeight;
                if (bottom <= decoder.getHeight()) {
                    try {
                        Bitmap bitmap = decoder.decodeRegion(new Rect(left, top, right, bottom), null);
                        if (bitmap != null) {
                            // The decoded tile is remembered so that the next request for the same
                            // tile can reuse it without decoding.
                            this.lastBitmap = bitmap;
                            this.lastIndex = location.imageIndex;
                            this.lastColumn = row;
                            this.lastRow = col;
                            return bitmap;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * A decoder found recycled is dropped from the cache, and null is returned; a successful get
     * also marks the entry as most recently used.
     */
    public final BitmapRegionDecoder getCachedDecoder(int imageIndex) {
        Integer key = Integer.valueOf(imageIndex);
        LinkedHashMap cache = this.decoderCache;
        BitmapRegionDecoder decoder = (BitmapRegionDecoder) cache.get(key);
        if (decoder == null) {
            return null;
        }
        if (decoder.isRecycled()) {
            cache.remove(Integer.valueOf(imageIndex));
            return null;
        }
        return decoder;
    }

    /**
     * Serves only from memory: it returns null when no decoder for the needed image is cached yet.
     */
    public final Bitmap getTile(long timeMs) {
        synchronized (lock) {
            VideoShot spriteInfo = this.spriteInfo;
            if (spriteInfo == null) {
                return null;
            }
            ThumbnailLocation location = locate(timeMs, spriteInfo);
            if (location == null) {
                return null;
            }
            int idx = location.imageIndex;
            // The tile is reused only while its bitmap has not been recycled.
            if (idx == this.lastIndex && location.row == this.lastColumn && location.col == this.lastRow) {
                Bitmap bitmap = this.lastBitmap;
                if (bitmap != null && !bitmap.isRecycled()) {
                    return this.lastBitmap;
                }
            }
            BitmapRegionDecoder decoder = getCachedDecoder(idx);
            if (decoder != null) {
                return decodeTile(location, decoder);
            }
            return null;
        }
    }

    /**
     * Works in three phases. First, under the lock, it tries the memory paths and captures the
     * generation and URL. Second, outside the lock, it downloads and decodes with 2 s connect and
     * 3 s read timeouts. Third, under the lock again, it checks that the result is still wanted
     * and still current before caching it.
     */
    public final Bitmap loadTile(long timeMs, ItemSource source) {
        try {
            ThumbnailLocation location;
            String imageUrl;
            int imageIndex;
            long localGeneration;
            synchronized (lock) {
                VideoShot spriteInfo = this.spriteInfo;
                if (spriteInfo == null) {
                    return null;
                }
                location = locate(timeMs, spriteInfo);
                if (location == null || location.imageIndex >= spriteInfo.imageUrls.size()) {
                    return null;
                }
                if (location.imageIndex == this.lastIndex && location.row == this.lastColumn && location.col == this.lastRow) {
                    Bitmap bitmap = this.lastBitmap;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        return this.lastBitmap;
                    }
                }
                BitmapRegionDecoder cachedDecoder = getCachedDecoder(location.imageIndex);
                if (cachedDecoder != null) {
                    return decodeTile(location, cachedDecoder);
                }
                localGeneration = this.generation;
                imageIndex = location.imageIndex;
                imageUrl = (String) spriteInfo.imageUrls.get(imageIndex);
            }

            // 网络加载在锁外进行
            if (source != null && !((Boolean) source.invoke()).booleanValue()) {
                return null;
            }
            // source, when given, is checked before the download, after it, and again under the
            // lock; a false result at any point abandons the load and recycles any decoder already
            // built.
            URLConnection openConnection = new URL(imageUrl).openConnection();
            openConnection.setConnectTimeout(2000);
            openConnection.setReadTimeout(3000);
            openConnection.setUseCaches(true);
            BitmapRegionDecoder decoder;
            try {
                InputStream inputStream = openConnection.getInputStream();
                try {
                    decoder = BitmapRegionDecoder.newInstance(inputStream, false);
                } catch (Throwable th) {
                    Closer.closeFinally(inputStream, th);
                    throw th;
                }
                Closer.closeFinally(inputStream, null);
            } catch (Exception e) {
                // Network or decode failures are logged and produce null rather than an exception.
                Log.w("VideoShotManager", "Failed to load sprite image " + imageIndex, e);
                decoder = null;
            } finally {
                // HTTP connections are disconnected whether or not decoding succeeded.
                if (openConnection instanceof HttpURLConnection) {
                    ((HttpURLConnection) openConnection).disconnect();
                }
            }

            if (decoder == null) {
                return null;
            }
            if (source != null && !((Boolean) source.invoke()).booleanValue()) {
                decoder.recycle();
                return null;
            }
            synchronized (this.lock) {
                if (source == null || ((Boolean) source.invoke()).booleanValue()) {
                    // A changed generation means reset ran during the download, so this decoder
                    // belongs to the old sprite info.
                    if (localGeneration != this.generation) {
                        decoder.recycle();
                    } else {
                        // Another thread may have cached this image in the meantime; the existing
                        // decoder is kept and the new one recycled.
                        BitmapRegionDecoder cached = getCachedDecoder(imageIndex);
                        if (cached != null) {
                            decoder.recycle();
                            return decodeTile(location, cached);
                        }
                        return decodeTile(location, cacheDecoder(imageIndex, decoder));
                    }
                } else {
                    decoder.recycle();
                }
                return null;
            }
        } catch (Throwable thrown) {
            // Checked exceptions are rethrown unchanged through sneakyThrow, which itself throws,
            // so its return value is never used.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs only the time-to-tile lookup under the lock, without decoding anything.
     */
    public final ThumbnailLocation findTile(long j) {
        ThumbnailLocation locate;
        synchronized (this.lock) {
            VideoShot videoShot = this.spriteInfo;
            locate = videoShot == null ? null : locate(j, videoShot);
        }
        return locate;
    }

    /**
     * Accepts null sprite info, after which the lookup methods return null.
     */
    public final void reset(VideoShot spriteInfo) {
        synchronized (this.lock) {
            // Incrementing the generation invalidates any loadTile download that is still in
            // progress.
            this.generation++;
            this.lastBitmap = null;
            this.lastIndex = -1;
            this.lastColumn = -1;
            this.lastRow = -1;
            LinkedHashMap linkedHashMap = this.decoderCache;
            Collection values = linkedHashMap.values();
            Iterator it = values.iterator();
            while (it.hasNext()) {
                BitmapRegionDecoder regionDecoder = (BitmapRegionDecoder) it.next();
                if (!regionDecoder.isRecycled()) {
                    regionDecoder.recycle();
                }
            }
            linkedHashMap.clear();
            this.spriteInfo = spriteInfo;
        }
    }

    // 不声明受检异常而原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
