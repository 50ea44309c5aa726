/*
 * Holds the activity, context, setting rows and panel config for one screen, and derives a scale
 * factor and a per-row enabled map when built.
 */
package app.core;

import android.content.Context;

import com.elvetix.bt.NativeMainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ScreenAdapter {
    public final NativeMainActivity activity;
    public final Context context;
    public final ArrayList items;
    public final PanelConfig config;
    public final float scale;
    public BackupServer activeLayout;
    public final LinkedHashMap enabledById;
    public OverlayDismisser baseLayout;

    public ScreenAdapter(NativeMainActivity mainActivity, Context context, ArrayList items, PanelConfig config) {
        this.activity = mainActivity;
        this.context = context;
        this.items = items;
        this.config = config;
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth > 0) {
            // Scale is screen width over 960 px, so 1920 px gives 2.0.
            this.scale = ((float) screenWidth) / 960.0f;
            // Insertion order follows the row list. A repeated item keeps the last row's value.
            // Each value is true only when the row is both enabled and checked by default.
            LinkedHashMap enabledMap = new LinkedHashMap();
            for (Object obj : items) {
                SettingRow adapter = (SettingRow) obj;
                enabledMap.put(adapter.item, adapter.enabled && adapter.defaultChecked);
            }
            this.enabledById = enabledMap;
            return;
        }
        throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
    }
}
