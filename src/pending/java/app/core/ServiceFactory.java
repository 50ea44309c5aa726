/*
 * Builds one of three objects from the stored Context, chosen by type: a DefaultMediaSourceFactory
 * for 0, a TrackSelector for 1, and ServiceProvider.forContext for any other value; types 0 and 1
 * create a new instance on each get.
 */
package app.core;

import android.content.Context;

public final class ServiceFactory implements Getter {

    public final Context context;
    public final int type;

    public ServiceFactory(Context context, int type) {
        this.type = type;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0: {
                DecoderRegistry mediaFactory = new DecoderRegistry();
                Context context = this.context;
                return new DefaultMediaSourceFactory(context, mediaFactory);
            }
            case 1: {
                MediaHelper mediaHelper = new MediaHelper(24);
                Context context = this.context;
                return new TrackSelector(context, mediaHelper);
            }
            default:
                return ServiceProvider.forContext(this.context);
        }
    }
}
