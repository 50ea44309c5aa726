/*
 * Loads one Android resource by id in a form chosen by loadInfo.kind. Kind 1 gives an
 * AssetFileDescriptor from openRawResourceFd, 2 gives a Drawable through DrawableLoader with the
 * given theme, and any other value gives an InputStream from openRawResource. schedule loads
 * synchronously, keeps the result in data and passes it to the callback. start releases that
 * stored result, and getJobClass reports the type that matches the same kind code.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class ResourceFetcher implements ScheduledJob {

    public Object data;

    public final ResourceLoadInfo loadInfo;

    public final Resources resources;

    public final int resourceId;

    public final Resources.Theme theme;

    public ResourceFetcher(Resources.Theme theme, Resources resources, ResourceLoadInfo loadInfo, int resourceId) {
        this.theme = theme;
        this.resources = resources;
        this.loadInfo = loadInfo;
        this.resourceId = resourceId;
    }

    @Override
    public final Class getJobClass() {
        // Must stay in step with the switch in schedule so that the reported class matches the
        // object delivered.
        switch (this.loadInfo.kind) {
            case 1:
                return AssetFileDescriptor.class;
            case 2:
                return Drawable.class;
            default:
                return InputStream.class;
        }
    }

    @Override
    public final void start() {
        // Null data means nothing was loaded, so there is nothing to release. A Drawable needs no
        // closing, and a failing close is ignored.
        Object obj = this.data;
        if (obj != null) {
            try {
                switch (this.loadInfo.kind) {
                    case 1:
                        ((AssetFileDescriptor) obj).close();
                        break;
                    case 2:
                        Drawable drawable = (Drawable) obj;
                        break;
                    default:
                        ((InputStream) obj).close();
                        break;
                }
            } catch (IOException unused) {
            }
        }
    }

    /**
     * Has no work to do, because the load finishes inside schedule before schedule returns.
     */
    @Override
    public final void cancel() {
    }

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final void schedule(Priority priority, FetchCallback callback) {
        try {
            ResourceLoadInfo info = this.loadInfo;
            Resources.Theme theme = this.theme;
            Resources resources = this.resources;
            int id = this.resourceId;
            Object result;
            switch (info.kind) {
                case 1:
                    result = resources.openRawResourceFd(id);
                    break;
                case 2:
                    Context context = info.context;
                    result = DrawableLoader.loadDrawable(context, context, id, theme);
                    break;
                default:
                    result = resources.openRawResource(id);
                    break;
            }
            this.data = result;
            callback.onDataReady(result);
        } catch (Resources.NotFoundException e) {
            // A missing resource id is reported through onLoadFailed rather than thrown to the
            // caller.
            callback.onLoadFailed(e);
        }
    }
}
