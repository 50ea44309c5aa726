/*
 * Presents a space search as a PlaybackSource. The search keyword is exposed as the token, and
 * selecting a value writes it back into the search state. The remaining getters return fixed
 * labels or strings formatted from the activity's resources.
 */
package app.core;

import com.elvetix.bt.R;
import com.elvetix.bt.UpSpaceActivity;

import java.util.List;
import java.util.Map;

public final class SearchSubmitAction implements PlaybackSource {
    public final UpSpaceActivity activity;
    public final BiliSpaceSearch searchState;

    public SearchSubmitAction(UpSpaceActivity activity, BiliSpaceSearch biliSpaceSearch) {
        this.activity = activity;
        this.searchState = biliSpaceSearch;
    }

    @Override
    public final String getTitle() {
        return "提交";
    }

    @Override
    public final String getUrl() {
        return "";
    }

    @Override
    public final void setHeaders(Map map) {
    }

    @Override
    public final String getToken() {
        return this.searchState.keyword;
    }

    @Override
    public final void setSelected(String str, boolean z) {
        // The keyword is always updated; the search runs only when the flag is true, so false just
        // fills in the search text.
        this.searchState.setKeyword(str);
        if (z) {
            this.searchState.startSearch();
        }
    }

    @Override
    public final List getSegments() {
        // Returns null rather than an empty list, so callers must handle a missing segment list.
        return null;
    }

    @Override
    public final String getLanguage() {
        return "投送到搜索框";
    }

    @Override
    public final String getDescription() {
        // Formats the title resource with the activity's upName, then checks the result is
        // non-null.
        String string = this.activity.getString(R.string.up_space_search_title, this.activity.upName);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    @Override
    public final String getCoverUrl() {
        return "直接搜索";
    }

    @Override
    public final String getReferer() {
        // Reads the remote placeholder resource and applies the same non-null check as
        // getDescription.
        String string = this.activity.getString(R.string.up_space_search_remote_placeholder);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }
}
