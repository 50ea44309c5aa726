/*
 * Loads the drawable named by an android.resource Uri. handles accepts a Uri only by its scheme.
 * decode picks the context of the package in the authority, turns the path into a resource id with
 * resourceId, and loads the drawable with that package's resources and theme.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.List;

/**
 * Decodes an android.resource Uri (android.resource://package/type/name or
 * android.resource://package/id) into the drawable it names, from this or another installed
 * package.
 */
public final class UriDrawableDecoder implements SourceDecoder {
    public final Context context;

    public UriDrawableDecoder(Context context) {
        // The application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
    }

    @Override
    public final boolean handles(Object source, Options options) {
        return "android.resource".equals(((Uri) source).getScheme());
    }

    @Override
    public final Resource decode(Object source, int width, int height, Options options) {
        return decode((Uri) source, options);
    }

    public final Resource decode(Uri uri, Options options) {
        String packageName = uri.getAuthority();
        Context target;
        // A missing authority, or this app's own package, uses this context; for any other
        // package, a package that is not installed becomes an IllegalArgumentException.
        if (packageName == null || packageName.equals(this.context.getPackageName())) {
            target = this.context;
        } else {
            try {
                target = this.context.createPackageContext(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalArgumentException("Failed to obtain context or unrecognized Uri format for: " + uri, e);
            }
        }
        int resId = resourceId(target, uri);
        Drawable drawable = target.getResources().getDrawable(resId, target.getTheme());
        return drawable == null ? null : new DecodedResource(drawable, 1);
    }

    public static int resourceId(Context context, Uri uri) {
        List segments = uri.getPathSegments();
        // Two segments are type then name, e.g. drawable/icon, looked up in the authority's
        // package; an id of 0 means not found, and the system "android" resources are tried next.
        if (segments.size() == 2) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier((String) segments.get(1), (String) segments.get(0), uri.getAuthority());
            if (id == 0) {
                id = Resources.getSystem().getIdentifier((String) segments.get(1), (String) segments.get(0), "android");
            }
            if (id != 0) {
                return id;
            }
        } else if (segments.size() == 1) {
            try {
                return Integer.parseInt((String) segments.get(0));
            } catch (NumberFormatException e) {
                // Falls through to the error below.
            }
        }
        throw new IllegalArgumentException("Unrecognized Uri format: " + uri);
    }
}
