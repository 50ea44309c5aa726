/*
 * Single TextWatcher reused for several text fields. kind decides which type target is cast to and
 * what happens to each edit, so target must be the type that kind expects or the cast fails. Kinds
 * 0 and 1 store the edited text on a panel. Kind 2 stores it and schedules a delayed search, kind
 * 3 sends trimmed text to a search controller as it changes, and any other kind updates a search
 * keyword. A null edit or text becomes an empty string before it is passed on.
 */
package app.core;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public final class MultiTextWatcher implements TextWatcher {
    public final int kind;

    public final Object target;

    /**
     * Only kind 3 acts on text while it changes, and afterTextChanged returns at once for that
     * kind.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.kind) {
            case 3:
                SearchController searchFilter = (SearchController) this.target;
                String text;
                String trimmed;
                if (charSequence != null && (text = charSequence.toString()) != null) {
                    trimmed = StringUtils2.trim(text).toString();
                } else {
                    trimmed = null;
                }
                searchFilter.showResults(trimmed == null ? "" : trimmed);
                return;
            default:
        }
    }

    public MultiTextWatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text;
        switch (this.kind) {
            case 0:
                if (editable == null || (text = editable.toString()) == null) {
                    text = "";
                }
                // The live danmaku bar keeps the typed text for when it opens again.
                ((DanmakuInputPanel) this.target).pendingText = text;
                return;
            case 1:
                if (editable == null || (text = editable.toString()) == null) {
                    text = "";
                }
                ((CommentPanel) this.target).cachedText = text;
                return;
            case 2:
                BlurContainer blurContainer = (BlurContainer) this.target;
                if (editable == null || (text = editable.toString()) == null) {
                    text = "";
                }
                blurContainer.setQuery(text);
                // Debounces the search: a task still waiting is removed before a new one is posted
                // 300 ms later, so only an edit with no further edit within 300 ms lets its task
                // run.
                Handler handler = blurContainer.mainHandler;
                ViewTask3 pendingTask = blurContainer.getPendingSearch();
                if (pendingTask != null) {
                    handler.removeCallbacks(pendingTask);
                }
                ViewTask3 task = new ViewTask3(blurContainer, 3); blurContainer.setPendingSearch(task); handler.postDelayed(task, 300L);
                return;
            case 3:
                return;
            default:
                BiliSpaceSearch biliSpaceSearch = (BiliSpaceSearch) this.target;
                // While updatingText is set, edits are not copied into keyword.
                if (!biliSpaceSearch.updatingText) {
                    String str;
                    if (editable != null) {
                        str = editable.toString();
                    } else {
                        str = null;
                    }
                    biliSpaceSearch.keyword = str != null ? str : "";
                    return;
                }
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
