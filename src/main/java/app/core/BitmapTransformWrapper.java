/*
 * Applies a wrapped bitmap transformation to the current frame of an animated-frame resource.
 * buildView wraps the frame loader's pending bitmap in a pooled BitmapResource and runs the
 * wrapped transformation on it. It then hands the transformation and the resulting bitmap to the
 * frame loader through setFrame and returns the incoming resource. update, equals and hashCode all
 * defer to the wrapped transformation, so wrappers of equal transformations key alike.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

import java.security.MessageDigest;

public final class BitmapTransformWrapper
  implements ViewBuilder
{
  public final ViewBuilder wrapped;

  public BitmapTransformWrapper(ViewBuilder wrapped)
  {
    Assertions.checkNotNull("Argument must not be null", wrapped);
    this.wrapped = wrapped;
  }

  @Override
  public final Resource buildView(Context context, Resource resource, int width, int height)
  {
    FrameWrapper wrapper = (FrameWrapper) resource.get();
    BitmapPool bitmapPool = Glide.get(context).bitmapPool;
    Bitmap bitmap = wrapper.state.frameLoader.pendingBitmap;
    BitmapResource workBitmap = new BitmapResource(bitmapPool, bitmap);
    ViewBuilder transformation = wrapped;
    Resource result = transformation.buildView(context, workBitmap, width, height);

    // The work resource is recycled only when the transformation returned a different resource, so
    // a pass-through result keeps its bitmap.
    if (!workBitmap.equals(result))
    {
      workBitmap.recycle();
    }

    wrapper.state.frameLoader.setFrame(transformation, (Bitmap) result.get());

    return resource;
  }

  @Override
  public final void update(MessageDigest messageDigest)
  {
    wrapped.update(messageDigest);
  }

  @Override
  public final boolean equals(Object obj)
  {
    if ((obj instanceof BitmapTransformWrapper))
    {
      BitmapTransformWrapper other = (BitmapTransformWrapper)obj;
      return wrapped.equals(other.wrapped);
    }
    return false;
  }

  @Override
  public final int hashCode()
  {
    return wrapped.hashCode();
  }
}
