package app.core;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key (send, search, done or enter) on a text field, picked by kind: 0 sends
 * the live danmaku input, 1 submits the search panel, 3 submits the main search page's field, 5 starts
 * the search inside a user's space.
 * The action is always consumed for those kinds.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public EditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware enter arrives as a key-up too; only its key-down acts.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (kind) {
            case 0:
                ((DanmakuInputPanel) target).send();
                return true;
            case 1:
                ((SearchPanel) target).submit();
                return true;
            case 3: { BlurContainer page = (BlurContainer) target; page.submitSearch(view.getText().toString()); return true; }
            case 5:
                ((BiliSpaceSearch) target).startSearch();
                return true;
            default:
                return false;
        }
    }
}
