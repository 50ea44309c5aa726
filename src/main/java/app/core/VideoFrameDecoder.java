/*
 * Turns one video source into a still bitmap on each decode call. A fresh MediaMetadataRetriever
 * is pointed at the source in the form that the initializer's kind selects, and one frame is taken
 * from it. That frame is shrunk to fit the requested box if it is larger, then wrapped with
 * bitmapPool into a resource. Runtime failures come out as IOException, and the retriever is
 * released on every path.
 */
package app.core;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes a still frame of a video into a bitmap: the initializer's kind says what the source is
 * (17 an AssetFileDescriptor, 18 a ByteBuffer, 20 a ParcelFileDescriptor); registered by
 * Preconditions.createRegistry.
 */
public final class VideoFrameDecoder implements SourceDecoder {
    public final BitmapPool bitmapPool;
    public final IndexedFactory initializer;

    public VideoFrameDecoder(BitmapPool bitmapPool, IndexedFactory initializer) {
        this.bitmapPool = bitmapPool;
        this.initializer = initializer;
    }

    @Override
    public final boolean handles(Object source, Options options) {
        // A buffer needs MediaDataSource (API 23).
        return this.initializer.kind != 18 || Build.VERSION.SDK_INT >= 23;
    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any kind other than 17 or 18 falls to default, where the source is cast to
            // ParcelFileDescriptor. A source of the wrong type throws ClassCastException there,
            // which is rethrown below as IOException.
            switch (this.initializer.kind) {
                case 17: {
                    AssetFileDescriptor file = (AssetFileDescriptor) source;
                    // The offset and length limit reading to the asset's own slice of the
                    // descriptor.
                    retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                    break;
                }
                case 18: {
                    // The read-only view keeps its own position, so readAt can move it freely
                    // without disturbing the caller's buffer.
                    final ByteBuffer buffer = ((ByteBuffer) source).asReadOnlyBuffer();
                    retriever.setDataSource(new MediaDataSource() {
                        @Override
                        public int readAt(long position, byte[] out, int offset, int size) {
                            if (position >= buffer.limit()) {
                                return -1;
                            }
                            buffer.position((int) position);
                            // Example: with limit 1000, position 900 and size 256, this reads 100
                            // bytes and returns 100.
                            int count = Math.min(size, buffer.remaining());
                            buffer.get(out, offset, count);
                            return count;
                        }

                        @Override
                        public long getSize() {
                            return buffer.limit();
                        }

                        @Override
                        public void close() {
                        }
                    });
                    break;
                }
                default:
                    retriever.setDataSource(((ParcelFileDescriptor) source).getFileDescriptor());
                    break;
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                throw new IOException("No frame in the video source");
            }
            // The frame is only ever shrunk, and its aspect ratio is kept. For example, a
            // 1920x1080 frame in a 640x640 box gets scale 1/3 and becomes 640x360.
            if (width > 0 && height > 0 && (frame.getWidth() > width || frame.getHeight() > height)) {
                float scale = Math.min(width / (float) frame.getWidth(), height / (float) frame.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)), Math.max(1, Math.round(frame.getHeight() * scale)), true);
                // createScaledBitmap may hand back the bitmap it was given, and recycling it in
                // that case would destroy the result.
                if (scaled != frame) {
                    frame.recycle();
                    frame = scaled;
                }
            }
            return BitmapResource.wrap(this.bitmapPool, frame);
        } catch (RuntimeException e) {
            // The IOException for a missing frame is not a RuntimeException, so it passes through
            // without being wrapped.
            throw new IOException(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing more to free.
            }
        }
    }
}
