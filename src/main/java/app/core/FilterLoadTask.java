/*
 * Applies a finished response to a PgcHomeView, and the constructor used picks the branch: (view,
 * json, id) sets kind 0 and (json, view, id) sets kind 1. Kind 0 ends a timeline load by clearing
 * the loading flag, hiding the progress bar, running and clearing any pending task, and then
 * caching and showing the response's "result" objects. Kind 1 handles filter data: a null response
 * shows a short failure toast, otherwise the JSON is cached and the filter popup opened. Because
 * it touches views, it must run on the Android UI thread.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FilterLoadTask implements Runnable {
    public final int kind;
    public final PgcHomeView view;
    public final JSONObject json;
    public final int requestId;

    public FilterLoadTask(JSONObject json, PgcHomeView pgcHomeView, int i) {
        this.kind = 1;
        this.json = json;
        this.view = pgcHomeView;
        this.requestId = i;
    }

    public FilterLoadTask(PgcHomeView pgcHomeView, JSONObject jSONObject, int i) {
        this.kind = 0;
        this.view = pgcHomeView;
        this.json = jSONObject;
        this.requestId = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    PgcHomeView pgcHomeView = this.view;
                    // Loading state is reset even when the response is later ignored, so a stale
                    // or failed response still stops the spinner.
                    pgcHomeView.loading = false;
                    pgcHomeView.progressBar.setVisibility(View.GONE);
                    ItemSource pendingTask = pgcHomeView.pendingTask;
                    if (pendingTask != null) {
                        pendingTask.invoke();
                    }
                    pgcHomeView.pendingTask = null;
                    JSONObject jSONObject = this.json;
                    // ignore responses for a category that is no longer shown
                    if (jSONObject != null && this.requestId == pgcHomeView.categoryIndex) {
                        JSONArray optJSONArray = jSONObject.optJSONArray("result");
                        if (optJSONArray != null) {
                            // Covers indexes 0 to length - 1; getJSONObject throws JSONException
                            // for an entry that is not an object, and that escapes through
                            // sneakyThrow.
                            IntRange range = UtilsKt.until(0, optJSONArray.length());
                            ArrayList arrayList = new ArrayList(CollectionUtils.sizeHint(range, 10));
                            Iterator it = range.iterator();
                            while (((IntIterator) it).hasNext) {
                                arrayList.add(optJSONArray.getJSONObject(((IntIterator) it).nextInt()));
                            }
                            int i = this.requestId;
                            // The cache key is requestId, which equals categoryIndex at this
                            // point.
                            pgcHomeView.timelineCache.put(i, arrayList);
                            pgcHomeView.showTimeline(arrayList);
                            break;
                        }
                    }
                    break;
                default:
                    JSONObject filterJson = this.json;
                    PgcHomeView host = this.view;
                    if (filterJson == null) {
                        Toast.makeText(host.getContext(), host.getContext().getString(R.string.pgc_filter_load_failed), Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        // Filter JSON is cached under requestId before showFilterPopup runs.
                        host.filterJsonCache.put(this.requestId, filterJson);
                        host.showFilterPopup();
                        break;
                    }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
