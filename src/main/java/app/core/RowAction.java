package app.core;

import android.app.Activity;
import android.content.Intent;

import com.elvetix.bt.NativePlayerActivity;

import java.io.File;

/**
 * Click on a row of a picker list, by kind. 6: a file picker row: "up" and a folder open that
 * folder; a file (file mode) closes the picker and hands the file to its callback. 12: a saved
 * moment of a local favourite: the picker closes and the player opens the video at that part and
 * position.
 */
public final class RowAction implements ValueTransform {
    public final Object dialog;
    public final Object item;
    public final int kind;

    public RowAction(Object dialog, Object item, int kind) {
        this.dialog = dialog;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object view) {
        if (this.kind == 6) {
            FilePickerDialog picker = (FilePickerDialog) this.dialog;
            PathItem item = (PathItem) this.item;
            if (item instanceof UpDir) {
                picker.navigateTo(((UpDir) item).target);
            } else if (item instanceof DirEntry) {
                picker.navigateTo(((DirEntry) item).dir);
            } else if (item instanceof FileItem && picker.mode != PickMode.PICK_DIR) {
                File file = ((FileItem) item).file;
                OverlayDismisser overlay = picker.dialog;
                if (overlay != null) {
                    overlay.dismiss(true);
                }
                picker.callback.invoke(file);
            }
            return MediaHelper.UNIT;
        }
        TabListBuilder list = (TabListBuilder) this.dialog;
        LocalFavNode node = (LocalFavNode) this.item;
        OverlayDismisser overlay = list.adapter;
        if (overlay != null) {
            overlay.dismiss(true);
        }
        Activity activity = list.activity;
        Intent intent = new Intent(activity, NativePlayerActivity.class);
        intent.putExtra("bvid", list.bvid);
        intent.putExtra("cid", node.cid);
        intent.putExtra("position_ms", node.positionMs);
        activity.startActivity(intent);
        return MediaHelper.UNIT;
    }
}
