package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Posted to the file picker's views once they are laid out. Kind 0 runs when the dialog has been
 * shown, kind 1 after a folder was listed: both put the list back at its top and the focus on its
 * first row (the list itself when it is empty).
 */
public final class FilePickerRunnable implements Runnable {
    public final FilePickerDialog dialog;
    public final int kind;

    public FilePickerRunnable(FilePickerDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RecyclerView list = dialog.fileList;
        if (list == null) {
            return;
        }
        list.scrollToPosition(0);
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        View first = layoutManager != null ? layoutManager.findViewByPosition(0) : null;
        if (first != null) {
            first.requestFocus();
        } else {
            list.requestFocus();
        }
    }
}
