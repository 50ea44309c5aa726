/*
 * Runs the local-favorites actions of a DownloadDetailPanel, chosen by kind: exporting to a
 * created document, importing from an opened one, serving a backup over the LAN with a dialog,
 * closing that dialog, and producing archive bytes. The LAN case builds a BackupServer whose data
 * supplier is another FavoritesAction of kind 4, so the server gets its archives from the default
 * branch. The dialog lives in host.mainHandler between kind 2 and kind 3, so kind 3 can only
 * dismiss a dialog that kind 2 stored.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class FavoritesAction implements ItemSource {

    /**
     * 0 export, 1 import, 2 start the LAN share, 3 close it; any other value returns archive
     * bytes.
     */
    public final int kind;
    public final DownloadDetailPanel host;

    public FavoritesAction(DownloadDetailPanel infoPanel, int i) {
        kind = i;
        host = infoPanel;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        // Every branch returns MediaHelper.UNIT except the default, which returns a byte array.
        switch (kind) {
            case 0:
                Activity activity = host.activity;
                // Export and import need NativeMainActivity for its result handler; with any other
                // activity nothing happens.
                NativeMainActivity mainActivity = activity instanceof NativeMainActivity ? (NativeMainActivity) activity : null;
                if (mainActivity != null) {
                    // With nothing to export, a toast is shown instead of the document picker.
                    if (LocalFavorites.getAllVideos().isEmpty()) {
                        Toast.makeText(activity, activity.getString(R.string.local_fav_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // The Locale.US timestamp keeps the digits ASCII in the suggested name
                        // local-favorites-<stamp>.zip.
                        String format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                        FavImportCallback exportCallback = new FavImportCallback(host, 3);
                        FavImportCallback contentCallback = new FavImportCallback(host, 4);
                        ItemFactory idToWatchPage = new ItemFactory(mainActivity, 1);
                        // The same zip and json extension set is used by the import branch.
                        Set of = AppContextHolder.setOf(new String[]{"zip", "json"});
                        mainActivity.resultHandler().createDocument(StringUtils.join("local-favorites-", format, ".zip"), of, exportCallback, contentCallback, idToWatchPage);
                    }
                }
                return MediaHelper.UNIT;
            case 1:
                Activity activity2 = host.activity;
                NativeMainActivity mainActivity2 = activity2 instanceof NativeMainActivity ? (NativeMainActivity) activity2 : null;
                if (mainActivity2 != null) {
                    mainActivity2.resultHandler().openDocument(ListUtils.asList(new String[]{"application/zip", "application/json"}), AppContextHolder.setOf(new String[]{"zip", "json"}), new ActivityCallback(mainActivity2, 0), new FavImportCallback(host, 1));
                }
                return MediaHelper.UNIT;
            case 2:
                // Without a local IP address no server is started, and a long toast explains why.
                if (MediaHelper.getLocalIpAddress() == null) {
                    Toast.makeText(host.activity, host.activity.getString(R.string.local_fav_lan_no_ip), Toast.LENGTH_LONG).show();
                } else {
                    BackupServer backupServer = new BackupServer(new FavoritesAction(host, 4), new FavImportCallback(host, 0));
                    ServerQrDialog serverQrDialog = new ServerQrDialog(host.activity, R.string.local_fav_lan_title, R.string.local_fav_lan_hint, backupServer);
                    // Stored so that kind 3 can later find and dismiss this dialog.
                    host.mainHandler = serverQrDialog;
                    serverQrDialog.show();
                }
                return MediaHelper.UNIT;
            case 3:
                ServerQrDialog serverQrDialog2 = (ServerQrDialog) host.mainHandler;
                if (serverQrDialog2 != null) {
                    OverlayDismisser infoDialog = serverQrDialog2.dialog;
                    if (infoDialog != null) {
                        LinkedHashSet instances = OverlayDismisser.pendingSessions;
                        infoDialog.dismiss(true);
                    }
                }
                // References are cleared even when there was no dialog, so a second call finds
                // nothing to dismiss.
                host.mainHandler = null;
                host.activityRef = null;
                return MediaHelper.UNIT;
            default:
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                Activity activity4 = host.activity;
                // Writes only the localFavorites backup item into an in-memory archive.
                BaseModel.writeArchive(activity4, byteArrayOutputStream, UtilsKt.singletonListOf(BackupItem.localFavorites));
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                UtilsKt.checkNotNullParam("toByteArray(...)", byteArray);
                return byteArray;
        }
    }
}
