package app.core;

import android.view.View;

/**
 * The OK button of the favourite-folder list: sends the checked folders (CardOptionsHelper
 * saveSelection, which closes the list when nothing changed).
 */
public final class ConfirmClickAction implements View.OnClickListener {
    public final CardOptionsHelper helper;
    public final VideoItem item;

    public ConfirmClickAction(CardOptionsHelper helper, VideoItem item) {
        this.helper = helper;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        this.helper.saveSelection();
    }
}
