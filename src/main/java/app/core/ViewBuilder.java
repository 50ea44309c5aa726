/*
 * Contract for building a Resource from a context, an existing Resource and two ints.
 */
package app.core;

import android.content.Context;

public interface ViewBuilder extends DigestUpdatable {
    Resource buildView(Context context, Resource resource, int arrows, int theme);
}
