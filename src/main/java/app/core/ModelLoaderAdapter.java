package app.core;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

/**
 * Loads a model of one type through the loader of another. Kind 0 takes a String: an absolute path
 * or a URI without scheme becomes a file URI, anything else is parsed as a URI. Kind 1 takes a
 * java.net.URL and loads it as a GlideUrl.
 */
public final class ModelLoaderAdapter implements ResourceDecoder2 {
    public final ResourceDecoder2 loader;
    public final int kind;

    public ModelLoaderAdapter(ResourceDecoder2 loader, int kind) {
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public boolean canHandle(Object model) {
        return true;
    }

    @Override
    public LoadData decode(Object model, int width, int height, Options options) {
        switch (this.kind) {
            case 1:
                return this.loader.decode(new GlideUrl(((URL) model).toString()), width, height, options);
            default: {
                Uri uri = parseUri((String) model);
                if (uri == null || !this.loader.canHandle(uri)) {
                    return null;
                }
                return this.loader.decode(uri, width, height, options);
            }
        }
    }

    private static Uri parseUri(String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        if (model.charAt(0) == '/') {
            return Uri.fromFile(new File(model));
        }
        Uri uri = Uri.parse(model);
        return uri.getScheme() == null ? Uri.fromFile(new File(model)) : uri;
    }
}
