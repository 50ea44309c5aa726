/*
 * Contract an implementation fulfils to be ranked, checked for availability and delay on a
 * Context, prepared and run over a BackupSource, along with its own state, resume support and
 * retry count.
 */
package app.core;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

public interface PlatformAdapter {
    int getPriority();

    boolean isAvailable(Context context);

    long getDelay(Context context);

    void prepare(Context context, CompatHelper helper) throws IOException, InterruptedException, JSONException;

    ApplyResult run(Context context, BackupSource session) throws InterruptedException;

    DataFolder createState();

    boolean supportsResume();

    int getRetryCount();
}
