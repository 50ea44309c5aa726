/*
 * Runs one list load and posts its result back to a NativePlayerActivity. The constructor captures
 * every input. run passes them to MediaHelper.probeCdnUrls together with a PlaybackTask and a
 * PartialListHandler built from the same activity, page and id. It then hands the returned list to
 * a ResultRunnable queued on the UI thread.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public final class ListLoaderTask implements Runnable {
    public final JSONObject json;
    public final int tabIndex;
    public final String query;
    public final Map params;
    public final NativePlayerActivity activity;
    public final int page;
    public final long id;

    public ListLoaderTask(JSONObject json, int tabIndex, String query, Map params, NativePlayerActivity activity, int page, long id) {
        this.json = json;
        this.tabIndex = tabIndex;
        this.query = query;
        this.params = params;
        this.activity = activity;
        this.page = page;
        this.id = id;
    }

    @Override
    public final void run() {
        WeakReference reference = NativePlayerActivity.instanceRef;
        JSONObject json = this.json;
        int tabIndex = this.tabIndex;
        String query = this.query;
        Map params = this.params;
        NativePlayerActivity activity = this.activity;
        int page = this.page;
        long id = this.id;
        // Both callbacks get the same activity, page and id as the final ResultRunnable, so all
        // output from one task carries one page and id.
        ArrayList arrayList = MediaHelper.probeCdnUrls(json, tabIndex, query, params, new PlaybackTask(id, activity, page), new PartialListHandler(activity, page, id));
        // runOnUiThread makes sure the result is applied on the main thread even when run executes
        // elsewhere.
        activity.runOnUiThread(new ResultRunnable(this.activity, this.page, this.id, false, arrayList));
    }
}
