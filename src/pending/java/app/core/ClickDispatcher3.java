/*
 * Click handler for four ChapterAdapter controls, chosen by type. Type 0 shows page 3, type 1
 * shows page 2 and type 2 closes. Any other type selects the first EmptyHolder2 item, then starts
 * a purchase when payment is possible.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;

public final class ClickDispatcher3 implements View.OnClickListener {
    public final int type;
    public final ChapterAdapter owner;

    public ClickDispatcher3(ChapterAdapter adapter, int i) {
        this.type = i;
        this.owner = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                ChapterAdapter adapter = (ChapterAdapter) this.owner;
                adapter.showPage(3);
                return;
            case 1:
                adapter = (ChapterAdapter) this.owner;
                adapter.showPage(2);
                return;
            case 2:
                adapter = (ChapterAdapter) this.owner;
                adapter.close();
                return;
            default:
                ChapterAdapter adapter2 = this.owner;
                ArrayList list2 = adapter2.items;
                int size = list2.size();
                int index = 0;
                int position = 0;
                // index of the first empty holder, or -1
                while (true) {
                    if (position >= size) {
                        index = -1;
                        break;
                    }
                    Object next = list2.get(position);
                    position++;
                    if (next instanceof EmptyHolder2) {
                        break;
                    }
                    index++;
                }
                // Example: items [A, B, empty] give index 2 and a refresh. With no EmptyHolder2
                // the selection and view stay as they were, but the payment check still runs.
                if (index >= 0) {
                    adapter2.selectedIndex = index;
                    adapter2.refresh();
                }
                // startPurchase is called with null, and only when MediaHelper.canStartPayment
                // accepts the adapter's context.
                if (MediaHelper.canStartPayment(adapter2.context)) {
                    adapter2.startPurchase(null);
                }
                return;
        }
    }
}
