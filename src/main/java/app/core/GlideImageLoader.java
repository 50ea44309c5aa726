/*
 * Remembers, for each ImageView, which URL and scale mode to load, and issues Glide requests sized
 * to that view. trackRequest stores the pair in a WeakHashMap keyed by the view, so entries
 * disappear once the view is garbage collected. applyRequest reads the pair back and chooses the
 * request shape from the mode. refreshViews walks a view tree recursively and either clears or
 * reloads each tracked ImageView. A view must be tracked before applyRequest or refreshViews will
 * act on it.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class GlideImageLoader {
    public final Activity activity;
    public final WeakReference requestOptions;
    public final WeakReference transitionOptions;
    public final Handler mainHandler;
    /**
     * Maps each view to a SaveResult of (url, fitMode); the weak keys mean tracking never keeps a
     * detached view alive.
     */
    public final WeakHashMap viewRequests;
    public ValueTransform errorPlaceholder;
    public ValueTransform loadingPlaceholder;
    public UiTask3 placeholderRequest;

    public GlideImageLoader(Activity activity, WeakReference requestOptions, WeakReference transitionOptions) {
        this.activity = activity;
        this.requestOptions = requestOptions;
        this.transitionOptions = transitionOptions;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.viewRequests = new WeakHashMap();
    }

    public final void applyRequest(ImageView view) {
        SaveResult saveResult = (SaveResult) this.viewRequests.get(view);
        // Untracked views are ignored without error.
        if (saveResult == null) {
            return;
        }
        String url = (String) saveResult.first;
        ImageScale fitMode = (ImageScale) saveResult.second;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Layout size first, then the measured size, then 240 (height falls back to the width)
        int width = (layoutParams == null || layoutParams.width <= 0) ? view.getWidth() > 0 ? view.getWidth() : 240 : layoutParams.width;
        // MATRIX mode skips all height fallbacks and passes Integer.MIN_VALUE. Other modes use the
        // layout height, then the measured height, then the width. Example: with wrap_content
        // params (negative) and an unmeasured 0×0 view, both width and height fall back to 240.
        int height = fitMode == ImageScale.MATRIX ? Integer.MIN_VALUE : (layoutParams == null || layoutParams.height <= 0) ? view.getHeight() > 0 ? view.getHeight() : width : layoutParams.height;
        BaseRequestOptions sizedRequest = com.bumptech.glide.Glide.with(this.activity).load(url).overrideSize(width, height);
        UtilsKt.checkNotNullParam("override(...)", sizedRequest);
        // Branches on the enum ordinal, so reordering the ImageScale constants changes which
        // branch each mode takes. Ordinal 2 loads through a ScaledImageTarget given the computed
        // width, 0 loads straight into the view, and 1 applies a circle crop.
        switch (fitMode.ordinal()) {
            case 2:
                ImageRequest2 scaledRequest = (ImageRequest2) ((ImageRequest2) sizedRequest.setOption(DownsampleStrategy.OPTION, DownsampleStrategy.DEFAULT)).dontTransform();
                scaledRequest.into(new ScaledImageTarget(view, width), null, scaledRequest, Closer.mainExecutor);
                break;
            case 0:
                ((ImageRequest2) ((ImageRequest2) sizedRequest.setOption(DownsampleStrategy.OPTION, DownsampleStrategy.DEFAULT)).dontTransform()).into(view);
                break;
            case 1:
                ((ImageRequest2) sizedRequest.registerTransformations(new CircleCrop(), true)).into(view);
                break;
            default:
                // Reached for any ordinal other than 0, 1 or 2.
                throw new ActionException(1, false);
        }
    }

    public final void trackRequest(ImageView view, String url, ImageScale fitMode) {
        UtilsKt.checkParameterIsNotNull("url", url);
        // A later call for the same view replaces its earlier URL and mode.
        this.viewRequests.put(view, new SaveResult(url, fitMode));
    }

    // Clears tracked images when clearExisting is set, otherwise reloads tracked images that have no drawable
    public final void refreshViews(View view, boolean clearExisting) {
        if (view instanceof ImageView) {
            if (this.viewRequests.containsKey(view)) {
                if (clearExisting) {
                    RequestManager requestManager = com.bumptech.glide.Glide.with(this.activity);
                    requestManager.getClass();
                    requestManager.clear(new ImageTarget3((ImageView) view, 1));
                    return;
                } else {
                    ImageView imageView = (ImageView) view;
                    // A view that already shows a drawable is left as it is, so refreshing does
                    // not restart loads that have finished.
                    if (imageView.getDrawable() == null) {
                        applyRequest(imageView);
                        return;
                    }
                    return;
                }
            }
            return;
        }
        // Views that are neither ImageViews nor ViewGroups end the recursion. Children are visited
        // depth-first, in index order.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                UtilsKt.checkNotNullParam("getChildAt(...)", childAt);
                refreshViews(childAt, clearExisting);
            }
        }
    }
}
