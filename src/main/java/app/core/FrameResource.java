package app.core;

import android.graphics.drawable.Drawable;

/**
 * The state an animated GIF drawable shares with its copies: the loader of its frames.
 */
public final class FrameResource extends Drawable.ConstantState {
    public final GifFrameLoader frameLoader;

    public FrameResource(GifFrameLoader frameLoader) {
        this.frameLoader = frameLoader;
    }

    @Override
    public final Drawable newDrawable() {
        return new FrameWrapper(this);
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }
}
