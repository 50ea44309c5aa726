package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The main screen's file chooser (NativeMainActivity.resultHandler()): saves a file under a name
 * the user confirms, or opens a file the user picks. Where the system document UI exists the user
 * chooses the place there; without it (many TV devices) a save goes to the Downloads collection
 * (API 29 and up) or to a folder picked in the app's own FilePickerDialog, and an open goes through
 * FilePickerDialog. Writers and readers run on a worker thread, their result callbacks on the UI
 * thread. The activity hands its onActivityResult to {@link #onActivityResult}.
 */
public final class DocumentPicker {
    public static final int REQUEST_CREATE = 0x4401;
    public static final int REQUEST_OPEN = 0x4402;

    public final Activity activity;
    /** The writer and its callbacks of the save the system UI is asking a place for. */
    public CallbackSet pendingSave;
    /** The reader of the open the system UI is asking a file for, and where its result goes. */
    public ValueTransform pendingReader;
    public ValueTransform pendingResult;

    public DocumentPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Saves a new file: writer gets the OutputStream, onSaved the place written (null for a
     * document chosen in the system UI), onFailed the path (or null) and the error.
     */
    public final void createDocument(String fileName, Set extensions, ValueTransform writer, ValueTransform onSaved, BinaryFunction onFailed) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypeOf(fileName));
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        if (start(intent, REQUEST_CREATE)) {
            pendingSave = new CallbackSet(writer, onSaved, onFailed);
            return;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            new Thread(new TaskRunnable3(this, fileName, writer, onSaved, Environment.DIRECTORY_DOWNLOADS + "/" + fileName, onFailed)).start();
            return;
        }
        // Below API 29 the file goes straight into a folder the user picks.
        new FilePickerDialog(activity, PickMode.PICK_DIR, extensions, dir ->
                saveToFile(new File((File) dir, fileName), writer, onSaved, onFailed)).show();
    }

    /** Opens a document: reader gets its Uri on a worker thread, onResult what reader returned. */
    public final void openDocument(List mimeTypes, Set extensions, ValueTransform reader, ValueTransform onResult) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        pick(intent, mimeTypes, extensions, reader, onResult);
    }

    /** Picks a file of the given types (e.g. an image): as openDocument, through the content chooser. */
    public final void pickFile(List mimeTypes, Set extensions, ValueTransform reader, ValueTransform onResult) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        pick(intent, mimeTypes, extensions, reader, onResult);
    }

    /** The system UI's answer; true when the request was this picker's. */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (requestCode == REQUEST_CREATE) {
            CallbackSet callbacks = pendingSave;
            pendingSave = null;
            if (uri != null && callbacks != null) {
                new Thread(new TaskRunnable8(this, uri, callbacks, 16)).start();
            }
            return true;
        }
        if (requestCode == REQUEST_OPEN) {
            ValueTransform reader = pendingReader;
            ValueTransform onResult = pendingResult;
            pendingReader = null;
            pendingResult = null;
            if (uri != null && reader != null) {
                read(uri, reader, onResult);
            }
            return true;
        }
        return false;
    }

    private void pick(Intent intent, List mimeTypes, Set extensions, ValueTransform reader, ValueTransform onResult) {
        if (mimeTypes.size() == 1) {
            intent.setType((String) mimeTypes.get(0));
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, (String[]) mimeTypes.toArray(new String[0]));
        }
        if (start(intent, REQUEST_OPEN)) {
            pendingReader = reader;
            pendingResult = onResult;
            return;
        }
        new FilePickerDialog(activity, PickMode.PICK_FILE, extensions, file -> {
            read(Uri.fromFile((File) file), reader, onResult);
            return MediaHelper.UNIT;
        }).show();
    }

    /** Opens the system UI for intent; false when the device has none for it. */
    private boolean start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    private Object saveToFile(File file, ValueTransform writer, ValueTransform onSaved, BinaryFunction onFailed) {
        new Thread(new DispatchTask(file, this, writer, onSaved, onFailed, 1)).start();
        return MediaHelper.UNIT;
    }

    private void read(Uri uri, ValueTransform reader, ValueTransform onResult) {
        new Thread(() -> {
            Object result;
            try {
                result = reader.invoke(uri);
            } catch (Throwable e) {
                result = null;
            }
            Object delivered = result;
            activity.runOnUiThread(() -> {
                if (onResult != null) {
                    onResult.invoke(delivered);
                }
            });
        }, "DocumentPicker").start();
    }

    private static String mimeTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : "application/octet-stream";
    }
}
