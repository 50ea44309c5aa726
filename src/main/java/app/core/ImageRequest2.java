package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.concurrent.Executor;

/**
 * One image request being built: what to load (load), how (the options it extends), then where
 * (into).
 */
public final class ImageRequest2 extends BaseRequestOptions {
    public final Glide glide;
    public final RequestManager requestManager;
    public final Class transcodeClass;
    public Object model;

    public ImageRequest2(Glide glide, RequestManager requestManager, Class transcodeClass) {
        this.glide = glide;
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
    }

    public final ImageRequest2 load(Object model) {
        if (this.isAutoCloneEnabled) {
            return ((ImageRequest2) clone()).load(model);
        }
        this.model = model;
        return this;
    }

    public final ImageRequest2 apply(BaseRequestOptions options) {
        return (ImageRequest2) applyOptions(options);
    }

    /**
     * Loads into the view at its size. Unless the request sets a transformation, a CENTER_CROP view
     * gets its image center-cropped.
     */
    public final ImageTarget into(ImageView view) {
        BaseRequestOptions options = this;
        if (!hasFlag(this.flags, 2048) && this.isTransformationAllowed && view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            options = clone().scaleTransform(DownsampleStrategy.FULL_SIZE, new CenterCropTransformation());
        }
        ImageTarget3 target = new ImageTarget3(view, Bitmap.class.equals(this.transcodeClass) ? 0 : 1);
        return into(target, null, options, null);
    }

    /**
     * Loads with the given options into the target; the result reaches the target on executor
     * (the main thread when null). A memory cache hit is delivered before this returns.
     */
    public final ImageTarget into(ImageTarget target, Object listener, BaseRequestOptions options, Executor executor) {
        this.glide.load(this.model, this.transcodeClass, options, target, executor);
        return target;
    }
}
