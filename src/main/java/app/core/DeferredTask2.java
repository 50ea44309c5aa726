/*
 * Runs one of several small deferred view or player actions, picked by the integer kind fixed at
 * construction. The single target object is cast inside run to whatever type that kind needs, so
 * the pair must be built together. Most branches quietly do nothing when a needed view, layout
 * manager or bound item is absent. The default branch instead reports an uninitialized field.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;


public final class DeferredTask2 implements Runnable {
    /**
     * Values 0 to 5 pick their own branch in run; every other value falls to the default branch,
     * which casts target to ScanTask.
     */
    public final int kind;
    /**
     * Must be an instance of the type the kind's branch casts to, or run throws
     * ClassCastException.
     */
    public final Object target;

    public DeferredTask2(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // SphericalGLSurfaceView's detach step (private in media3): outputs are detached
                // from every player before the texture and surface are released, so no player
                // keeps a released surface; the fields are then cleared, so a second run does
                // nothing.
                runLibraryStep(this.target, SphericalGLSurfaceView.class, "lambda$onDetachedFromWindow$0");
                return;
            case 1:
                // The cast requires a FadingRecyclerView, even though only RecyclerView methods
                // are used afterwards.
                RecyclerView emoteRecycler = (FadingRecyclerView) this.target;
                RecyclerView.LayoutManager layoutAccess2 = emoteRecycler.getLayoutManager();
                // A linear or other non-grid layout manager makes this kind a no-op.
                GridLayoutManager gridLayoutManager = layoutAccess2 instanceof GridLayoutManager ? (GridLayoutManager) layoutAccess2 : null;
                if (gridLayoutManager != null) {
                    int it = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                    // -1 means no item is completely visible, so focus falls back to adapter
                    // position 0.
                    if (it == -1) {
                        it = 0;
                    }
                    // Null when that position has no laid-out holder yet, in which case nothing
                    // receives focus.
                    ViewHolder viewHolderForLayoutPosition = emoteRecycler.findViewHolderForLayoutPosition(it);
                    if (viewHolderForLayoutPosition != null) {
                        View itemView = viewHolderForLayoutPosition.itemView;
                        if (itemView != null) {
                            itemView.requestFocus();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                TapGestureDetector tapGestureDetector = (TapGestureDetector) this.target;
                // Code passed on: 3 when at least two pointers and at least two taps, 1 when
                // exactly one pointer and at least two taps, otherwise 0; e.g. 2 pointers with 1
                // tap gives 0, and 1 pointer with 3 taps gives 1.
                tapGestureDetector.dispatchTap(tapGestureDetector.maxPointersInTap >= 2 && tapGestureDetector.tapCount >= 2 ? 3 : tapGestureDetector.maxPointersInTap == 1 && tapGestureDetector.tapCount >= 2 ? 1 : 0);
                return;
            case 3:
                VideoCardView videoCardView = (VideoCardView) this.target;
                VideoItem videoItem = videoCardView.video;
                // With no video bound to the card, there are no tags to bind and the task ends.
                if (videoItem != null) {
                    videoCardView.bindTags(videoItem);
                    return;
                }
                return;
            case 4:
                ProgressRingView progressView = (ProgressRingView) this.target;
                // The ring is hidden, then its alpha and progress are reset, so a later show
                // starts fully opaque at zero progress.
                progressView.setVisibility(View.GONE);
                progressView.setAlpha(1.0f);
                progressView.setProgress(0.0f);
                return;
            case 5:
                SelectionAdapter adapter = (SelectionAdapter) this.target;
                ViewGroup recyclerView = adapter.recyclerView;
                if (recyclerView != null) {
                    int childCount = recyclerView.getChildCount();
                    // Only direct children that are VideoCardView get the adapter's
                    // titleMinHeight; other children are skipped.
                    for (int i = 0; i < childCount; i++) {
                        View childAt = recyclerView.getChildAt(i);
                        VideoCardView videoCardView2 = childAt instanceof VideoCardView ? (VideoCardView) childAt : null;
                        if (videoCardView2 != null) {
                            videoCardView2.setTitleMinHeight(adapter.titleMinHeight);
                        }
                    }
                    return;
                }
                return;
            default:
                ScanTask scanTask = (ScanTask) this.target;
                View view = scanTask.urlInput;
                // A null urlInput is reported through throwUninitialized with the field name
                // instead of being ignored.
                if (view != null) {
                    view.requestFocus();
                    return;
                } else {
                    UtilsKt.throwUninitialized("urlInput");
                    throw null;
                }
        }
    }

    /** Runs a media3 object's own private no-argument step on {@code owner} (kind 0). */
    private static void runLibraryStep(Object owner, Class type, String name) {
        try {
            // getDeclaredMethod finds only methods declared on that exact class, and setAccessible
            // is required because the target step is private.
            java.lang.reflect.Method method = type.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(owner);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown inside the invoked step,
            // reaches the caller as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
