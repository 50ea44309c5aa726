package app.core;

import android.view.View;

import java.util.ArrayList;

/**
 * Click handler that passes its stored item list to the owning CommentPanel's showItems on any
 * click; kind picks a switch branch, and each branch makes that same call.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final CommentPanel owner;
    public final ArrayList items;

    public ClickListener(CommentPanel commentPanel, ArrayList arrayList, int i2) {
        this.kind = i2;
        this.owner = commentPanel;
        this.items = arrayList;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.showItems(this.items);
                return;
            default:
                this.owner.showItems(this.items);
                return;
        }
    }
}
