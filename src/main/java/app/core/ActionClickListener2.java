package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Action 0 opens the search page; any other action starts a one-off background job.
public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final SettingsPanel2 view;

    public ActionClickListener2(SettingsPanel2 view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        if (action == 0) {
            view.buildSearchPage(true);
        } else {
            // busy is set before dispatch, so repeated clicks start no second job. It is not
            // cleared here.
            if (!view.busy) {
                view.busy = true;
                Context ctx = view.getContext();
                // The UI-thread job runs only when the context is an Activity. The background job
                // always runs.
                Activity act = (ctx instanceof Activity) ? (Activity) ctx : null;
                if (act != null) act.runOnUiThread(new BackgroundJob(view, 1));
                // Each accepted click creates a new single-thread executor, shut down once the job is queued.
                ExecutorService exec = Executors.newSingleThreadExecutor();
                exec.execute(new BackgroundJob(view, 2));
                exec.shutdown();
            }
        }
    }
}
