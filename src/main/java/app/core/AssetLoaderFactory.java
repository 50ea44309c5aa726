/*
 * Builds an AssetLoader over the held AssetManager, passing this factory back to it; the
 * CallDispatcher argument does not affect what is built.
 */
package app.core;

import android.content.res.AssetManager;

public final class AssetLoaderFactory implements MediaSourceFactory {
    public final AssetManager assetManager;
    public final int mode;

    public AssetLoaderFactory(AssetManager assetManager, int mode) {
        this.mode = mode;
        this.assetManager = assetManager;
    }

    @Override // app.core.MediaSourceFactory
    public final ResourceDecoder2 build(CallDispatcher callDispatcher) {
        // Both arms build the same loader, so any mode value gives an identical result.
        switch (this.mode) {
            case 0:
                return new AssetLoader(this.assetManager, this, 0);
            default:
                return new AssetLoader(this.assetManager, this, 0);
        }
    }
}
