package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvetix.bt.R;

/**
 * The options of a favourite folder card (its index in the grid's favoriteItems), given the card's
 * item when chosen: kind 0 moves the folder within the list (the grid's reorder mode), 1 edits its
 * title, intro and privacy (TaskRunnable6 kind 0 on a thread), 2 removes the videos that are no
 * longer available from it (TaskRunner kind 19) and 3 deletes it (BackgroundTask6 kind 2); the
 * last two ask first.
 */
public final class FolderActionHandler implements ValueTransform {
    public final FavoritesGridView view;
    public final int index;
    public final int kind;

    public FolderActionHandler(FavoritesGridView view, int index, int kind) {
        this.view = view;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object item) {
        FavoritesGridView view = this.view;
        if (this.index < 0 || this.index >= view.favoriteItems.size()) {
            return MediaHelper.UNIT;
        }
        FolderInfo folder = (FolderInfo) view.favoriteItems.get(this.index);
        Context context = view.getContext();
        switch (this.kind) {
            case 0:
                view.startReorder(this.index);
                break;
            case 1: {
                LinearLayout form = new LinearLayout(context);
                form.setOrientation(LinearLayout.VERTICAL);
                EditText title = new EditText(context);
                title.setSingleLine(true);
                title.setHint(R.string.fav_folder_name_hint);
                title.setText(folder.title);
                EditText intro = new EditText(context);
                intro.setHint(R.string.fav_folder_intro_hint);
                intro.setText(folder.intro);
                CheckBox privacy = new CheckBox(context);
                privacy.setText(R.string.fav_folder_privacy_private);
                privacy.setChecked(folder.isPrivate);
                form.addView(title);
                form.addView(intro);
                form.addView(privacy);
                new AlertDialog.Builder(context)
                        .setTitle(R.string.card_option_rename_folder)
                        .setView(form)
                        .setPositiveButton(R.string.common_ok, (dialog, which) -> {
                            String name = title.getText().toString().trim();
                            // A folder needs a name; an empty one leaves the folder as it was.
                            if (name.length() > 0) {
                                new Thread(new TaskRunnable6(folder, name, intro.getText().toString().trim(),
                                        privacy.isChecked() ? 1 : 0, view)).start();
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, null)
                        .show();
                break;
            }
            case 2:
                new AlertDialog.Builder(context)
                        .setTitle(R.string.card_option_clean_folder)
                        .setMessage(folder.title)
                        .setPositiveButton(R.string.common_ok,
                                (dialog, which) -> new Thread(new TaskRunner(folder, view, 19)).start())
                        .setNegativeButton(R.string.common_cancel, null)
                        .show();
                break;
            default:
                new AlertDialog.Builder(context)
                        .setTitle(R.string.card_option_delete_folder)
                        .setMessage(folder.title)
                        .setPositiveButton(R.string.common_ok,
                                (dialog, which) -> new Thread(new BackgroundTask6(folder.folderId, view, 2)).start())
                        .setNegativeButton(R.string.common_cancel, null)
                        .show();
                break;
        }
        return MediaHelper.UNIT;
    }
}
