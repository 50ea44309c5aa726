/*
 * Each kind runs its own branch of invoke against the same DownloadDetailPanel. The import branch
 * first reads the whole archive into a name-to-bytes map and only then hands it to
 * LocalFavorites.importArchive. A read failure or a reported import error ends the branch with a
 * failure toast and no refresh. On success the panel refresh (its ActionTask3) and a toast with
 * added and skipped counts follow. Every branch returns MediaHelper.UNIT.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import java.io.OutputStream;

/**
 * One class serves the local favourites' import and export paths, chosen by kind. Kind 0 takes raw
 * zip bytes, unpacks them and imports them. Kinds 3 and 4 are the export's writer and its saved
 * report. Any other kind only reports an ImportResult that is already finished.
 */
public final class FavImportCallback implements ValueTransform {
    /**
     * Fixed when the callback is built; it picks the branch in invoke and also decides what type
     * obj must have.
     */
    public final int kind;
    public final DownloadDetailPanel host;

    public FavImportCallback(DownloadDetailPanel host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        DownloadDetailPanel host = this.host;
        switch (kind) {
            case 0:
                // In this branch obj has to be the uploaded archive's bytes; any other type fails
                // the cast.
                byte[] bytes = (byte[]) obj;
                UtilsKt.checkParameterIsNotNull("uploaded", bytes);
                Activity activity = (Activity) host.host;
                // Keeps entries in read order; a repeated name replaces the earlier bytes but
                // keeps the position where the name first appeared.
                Map linkedHashMap = new LinkedHashMap();
                try {
                    ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(bytes));
                    try {
                        // getNextEntry positions the stream at an entry's data and returns null
                        // after the last one, which ends the loop.
                        for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream.getNextEntry()) {
                            String name = nextEntry.getName();
                            UtilsKt.checkNotNull(name);
                            // Skip entries whose path could escape the import location
                            if (!StringUtils2.contains(name, "..", false) && !StringUtils3.startsWith(name, "/", false) && !StringUtils3.startsWith(name, "\\", false)) {
                                linkedHashMap.put(name, CommonUtils.readAllBytes(zipInputStream));
                            }
                            // Moves past any unread data of the current entry, including entries
                            // the path check skipped.
                            zipInputStream.closeEntry();
                        }
                    } catch (Throwable error) {
                        // On any failure the stream is closed while the original error is kept,
                        // and that error is rethrown to the outer handler.
                        try {
                            throw error;
                        } catch (Throwable pending) {
                            Closer.closeWhileThrowing(zipInputStream, error);
                            throw pending;
                        }
                    }
                    // Reached only after every entry has been read.
                    zipInputStream.close();
                } catch (Exception e) {
                    // Exceptions without a message still get readable text in the toast.
                    String message = e.getMessage();
                    if (message == null) {
                        message = "zip read error";
                    }
                    Toast.makeText(activity, activity.getString(R.string.local_fav_import_failed, message), Toast.LENGTH_LONG).show();
                    return MediaHelper.UNIT;
                }
                // Runs only after the whole archive was read, so a broken archive imports nothing
                // at all.
                ImportResult importArchive = LocalFavorites.importArchive(activity, linkedHashMap);
                // A non-null errorMessage marks a failed import; the panel is then not refreshed.
                String str = importArchive.errorMessage;
                if (str != null) {
                    Toast.makeText(activity, activity.getString(R.string.local_fav_import_failed, str), Toast.LENGTH_LONG).show();
                    return MediaHelper.UNIT;
                }
                ((ActionTask3) host.context).invoke();
                // The panel has already been refreshed by this point; the toast reports the added
                // and skipped node counts.
                Toast.makeText(activity, activity.getString(R.string.local_fav_import_success, Integer.valueOf(importArchive.addedNodes), Integer.valueOf(importArchive.skippedNodes)), Toast.LENGTH_SHORT).show();
                return MediaHelper.UNIT;
            case 3:
                // The export's writer (DocumentPicker.createDocument): the local favourites as a zip
                // into the stream the picker opened; the picker closes the stream.
                try {
                    // obj is the stream the picker opened; finish writes the zip's trailing
                    // directory without closing that stream.
                    ZipOutputStream zip = new ZipOutputStream((OutputStream) obj);
                    LocalFavorites.exportZip(host.activity, zip);
                    zip.finish();
                } catch (java.io.IOException e) {
                    // invoke cannot throw a checked exception, so a write failure leaves as an
                    // unchecked one.
                    throw new java.io.UncheckedIOException(e);
                }
                return MediaHelper.UNIT;
            case 4: {
                // The export was saved: where to (null when the place was chosen in the system UI).
                Activity activity3 = host.activity;
                String place = (String) obj;
                Toast.makeText(activity3, place != null ? activity3.getString(R.string.backup_export_to_path, place)
                        : activity3.getString(R.string.local_fav_export_file), Toast.LENGTH_LONG).show();
                return MediaHelper.UNIT;
            }
            default:
                Activity activity2 = (Activity) host.host;
                // Any other kind gets a result that is already finished; a null result shows
                // nothing.
                ImportResult importResult = (ImportResult) obj;
                if (importResult != null) {
                    String str2 = importResult.errorMessage;
                    if (str2 != null) {
                        Toast.makeText(activity2, activity2.getString(R.string.local_fav_import_failed, str2), Toast.LENGTH_LONG).show();
                    } else {
                        // Unlike kind 0, the toast is shown here before the panel refresh.
                        Toast.makeText(activity2, activity2.getString(R.string.local_fav_import_success, Integer.valueOf(importResult.addedNodes), Integer.valueOf(importResult.skippedNodes)), Toast.LENGTH_SHORT).show();
                        ((ActionTask3) host.context).invoke();
                    }
                }
                return MediaHelper.UNIT;
        }
    }
}
