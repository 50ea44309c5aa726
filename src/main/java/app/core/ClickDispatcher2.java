/*
 * Serves clicks across several screens, choosing the action by kind and casting target, owner and
 * payload to the types that kind expects. Kinds 0 to 5 handle an emote pick, a following-group
 * pick, a ranking-region pick, a generic picker entry, a profile tab and a Pgc episode. Kind 6
 * binds a list into a text view, 9 and 10 serve the home tab, and every other kind toggles a flag.
 * A kind that does not match the stored objects fails with ClassCastException at click time.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.PgcDetailActivity;

import java.util.ArrayList;
import java.util.List;

// Click listener whose behaviour is selected by kind; the three objects depend on it.
public final class ClickDispatcher2 implements View.OnClickListener {
    /**
     * Decides how target, owner and payload are cast; the HomeTabView constructor shifts its kinds
     * up by 9.
     */
    public final int kind;
    public final Object target;
    public final Object owner;
    public final Object payload;

    /**
     * The home tab's own clicks (HomeTabView builds them with kind 0 or 1): 0 its section subtitle
     * (kind 9 here), 1 its rollback button (kind 10). Kind 7 is the settings switch row's
     * (SettingsPanel.createSwitchRow), which the default branch serves.
     */
    public ClickDispatcher2(HomeTabView view, int kind) {
        this(view, null, null, kind + 9);
    }

    public ClickDispatcher2(Object target, Object owner, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                EmotePicker emotePicker = (EmotePicker) this.owner;
                // -1 is RecyclerView.NO_POSITION, meaning the holder has no bound item, and the
                // click is then ignored.
                int position = ((BindableViewHolder) this.target).getAdapterPosition();
                if (position != -1) {
                    // The emote at that position is passed to the picker's listener by its token,
                    // and then the popup closes.
                    emotePicker.listener.invoke(((ReplyEmote) ((PlayerListAdapter) this.payload).items.get(position)).token);
                    OverlayDismisser popup = emotePicker.popup;
                    if (popup != null) {
                        popup.dismiss(true);
                    }
                }
                return;
            }
            case 1: {
                PopupWindow popup2 = (PopupWindow) this.target;
                FollowingView followingView = (FollowingView) this.owner;
                RelationTag relationTag = (RelationTag) this.payload;
                popup2.dismiss();
                Long l = followingView.groupId;
                long id = relationTag.id;
                // Picking the group already shown does nothing, and a null current group counts as
                // different. The tag is cleared before reloading.
                if (l == null || l.longValue() != id) {
                    followingView.groupId = id;
                    followingView.groupName = relationTag.name;
                    followingView.groupTag = null;
                    followingView.updateSortViews();
                    followingView.reload(true, false);
                    return;
                }
                return;
            }
            case 2: {
                PopupWindow popup3 = (PopupWindow) this.target;
                HomeTabView homeTabView = (HomeTabView) this.owner;
                RankingRegion rankingRegion = (RankingRegion) this.payload;
                popup3.dismiss();
                int rid = rankingRegion.rid;
                // Only a new region is saved under ranking_rid. The current tab's cache, seen ids
                // and list are emptied before the reload, so no videos from the old region remain.
                if (rid != homeTabView.rankingRid) {
                    homeTabView.rankingRid = rid;
                    homeTabView.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putInt("ranking_rid", homeTabView.rankingRid).apply();
                    homeTabView.updateSubtitle();
                    int i = homeTabView.currentIndex;
                    homeTabView.videoCache.remove(Integer.valueOf(i));
                    homeTabView.clearSeenAids(i);
                    homeTabView.videoAdapter.replaceItems(EmptyList.INSTANCE);
                    homeTabView.reloadTab(i);
                    return;
                }
                return;
            }
            case 3: {
                PopupWindow popup4 = (PopupWindow) this.target;
                ValueTransform valueTransform = (ValueTransform) this.owner;
                PickerEntry pickerEntry = (PickerEntry) this.payload;
                popup4.dismiss();
                valueTransform.invoke(pickerEntry);
                return;
            }
            case 4: {
                ProfileView profileView = (ProfileView) this.target;
                RotatedTextView rotatedTextView = (RotatedTextView) this.owner;
                String str = (String) this.payload;
                // Clicks while the profile is loading are ignored.
                if (!profileView.loading) {
                    Context context = rotatedTextView.getContext();
                    NativeMainActivity nativeMainActivity = context instanceof NativeMainActivity ? (NativeMainActivity) context : null;
                    if (nativeMainActivity != null) {
                        // When the context is the main activity, focus moves to the tab row before
                        // the tab opens.
                        nativeMainActivity.setActiveRegion(ActiveRegion.TABS);
                    }
                    profileView.openTab(str);
                    return;
                }
                return;
            }
            case 5: {
                EpisodeViewHolder pgcEpisodeHolder = (EpisodeViewHolder) this.target;
                PgcDetailActivity pgcDetailActivity = (PgcDetailActivity) this.owner;
                PgcEpisodeAdapter pgcEpisodeAdapter = (PgcEpisodeAdapter) this.payload;
                int position = pgcEpisodeHolder.getBindingAdapterPosition();
                int sectionIndex = pgcEpisodeAdapter.sectionIndex;
                int defaultZero = PgcDetailActivity.defaultZero;
                int episodeOffset = pgcDetailActivity.getEpisodeOffset(sectionIndex);
                ArrayList<PgcEpisode> arrayList = pgcDetailActivity.episodes;
                // Episodes of all sections share one list: with a section offset of 12 and
                // position 3, index 15 is used. Both -1 and an index past the end of the list are
                // ignored.
                int index = episodeOffset + position;
                if (position != -1 && index < arrayList.size()) {
                    // Focus state is stored and redrawn before the episode opens.
                    pgcDetailActivity.focusArea = CardKind.EPISODES;
                    pgcDetailActivity.sectionIndex = sectionIndex;
                    pgcDetailActivity.episodeFocusIndex = position;
                    pgcDetailActivity.refreshFocus();
                    PgcEpisode episodeEntry = arrayList.get(index);
                    // The preference decides between the detail page and direct playback from
                    // position 0.
                    if (AppPrefs.isVideoDetailBeforePlay()) {
                        pgcDetailActivity.openVideoDetail(episodeEntry);
                        return;
                    } else {
                        pgcDetailActivity.playEpisode(episodeEntry, 0L);
                        return;
                    }
                }
                return;
            }
            case 9:
                ((HomeTabView) this.target).onSubtitleClick();
                return;
            case 10: {
                // Rollback: the last saved batch of the recommend tab comes back (nothing happens
                // when none is saved), with its paging cursors and seen ids, scrolled to the top.
                HomeTabView home = (HomeTabView) this.target;
                kotlin.collections.ArrayDeque backStack = home.getBackStack();
                if (backStack.isEmpty()) {
                    return;
                }
                // removeLast takes the newest saved batch.
                BatchSnapshot snapshot = (BatchSnapshot) backStack.removeLast();
                int index = home.currentIndex;
                // One new list built from the snapshot goes to both the cache and the adapter.
                ArrayList items = new ArrayList(snapshot.videos);
                home.videoCache.put(index, items);
                // Null cursors are removed rather than kept, so no cursor from the replaced batch
                // survives.
                if (snapshot.freshIdx != null) {
                    home.pageNumbers.put(index, snapshot.freshIdx);
                } else {
                    home.pageNumbers.remove(index);
                }
                if (snapshot.appRecommendIdx != null) {
                    home.recommendCursors.put(index, snapshot.appRecommendIdx);
                } else {
                    home.recommendCursors.remove(index);
                }
                home.setSeenAids(index, snapshot.shownAids);
                home.videoAdapter.replaceItems(items);
                home.videoGrid.scrollToPosition(0);
                home.hideRollbackTooltip();
                home.updateRollbackButton();
                return;
            }
            case 6:
                ((ListTextBinder) this.target).bindList((TextView) this.owner, (List) this.payload);
                return;
            default: {
                ViewActionHandler viewActionHandler = (ViewActionHandler) this.target;
                Flag option = (Flag) this.owner;
                ValueTransform valueTransform = (ValueTransform) this.payload;
                // The handler gets the inverse of the flag. option.value is read again afterwards,
                // so the transform sees whatever the flag holds then.
                viewActionHandler.invoke(Boolean.valueOf(!option.value));
                valueTransform.invoke(option.value);
                return;
            }
        }
    }
}
