/*
 * Implements ItemSource for a ScreenAdapter and picks its action from kind. Kind 0 gathers the
 * items of the rows that are switched on and returns them as archive bytes. Any other kind stops
 * the adapter's server and clears its layouts.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class ByteSerializer implements ItemSource {
    public final int kind;
    public final ScreenAdapter source;

    public ByteSerializer(ScreenAdapter screenAdapter, int kind) {
        this.kind = kind;
        this.source = screenAdapter;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        // Only kind 0 builds bytes; every other value, not just 1, takes the teardown branch
        // below.
        switch (this.kind) {
            case 0:
                ScreenAdapter screenAdapter = this.source;
                ArrayList arrayList = screenAdapter.items;
                ArrayList enabledItems = new ArrayList();
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    SettingRow settingRow = (SettingRow) it.next();
                    // A row counts only when its enabledById entry equals Boolean.TRUE, so a
                    // missing, null or FALSE entry skips it. If no row is on, an empty list is
                    // still written.
                    PlatformAdapter platformAdapter = UtilsKt.areEqual(screenAdapter.enabledById.get(settingRow.item), Boolean.TRUE) ? settingRow.item : null;
                    if (platformAdapter != null) {
                        enabledItems.add(platformAdapter);
                    }
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The archive goes into an in-memory stream, so the caller gets the complete
                // result as one byte array.
                BaseModel.writeArchive(screenAdapter.context, byteArrayOutputStream, enabledItems);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                UtilsKt.checkNotNullExpressionValue("toByteArray(...)", byteArray);
                return byteArray;
            default:
                ScreenAdapter screenAdapter2 = this.source;
                HttpServer httpServer = screenAdapter2.activeLayout;
                if (httpServer != null) {
                    httpServer.stop();
                }
                // Both layout fields are cleared even when no server was running, so a second call
                // finds null and skips stop.
                screenAdapter2.activeLayout = null;
                screenAdapter2.baseLayout = null;
                return MediaHelper.UNIT;
        }
    }
}
