/*
 * Runs one deferred UI action picked by kind. The constructor stores a kind, an index and a target
 * object, and invoke casts the target to the type that kind expects and applies the index to it.
 * Kind 0 reads a home tab's cached video list, 1 switches a main-screen tab, 2 toggles a detail
 * section, 3 acts on a comment panel, and any other kind sets a usage view's range.
 */
package app.core;

import android.view.KeyEvent;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.PgcDetailActivity;

import java.util.List;


public final class ActionTask4 implements ItemSource {
  public final int kind;
  public final int index;
  public final Object target;

  /**
   * The kind must match the owner's real type, because invoke casts target by kind and a mismatch
   * throws ClassCastException.
   */
  public ActionTask4(KeyEvent.Callback owner, int position, int kind) {
    this.kind = kind;
    target = owner;
    index = position;
  }

  public ActionTask4(int position, CommentPanel panel) {
    kind = 3;
    index = position;
    target = panel;
  }

  @Override
  public final Object invoke() {
    Object unit = MediaHelper.UNIT;
    switch (kind) {
      case 0:
        List itemList = (List) ((HomeTabView) target).videoCache.get(index);
        // A missing cache entry yields EmptyList.INSTANCE, so callers never receive null.
        return itemList != null ? CollectionUtils.toList(itemList) : EmptyList.INSTANCE;

      case 1:
        NativeMainActivity host = (NativeMainActivity) target;
        // The tab is only recorded and the shake started when the index names a visible tab;
        // otherwise nothing changes.
        if (NativeMainActivity.isTabVisible(index)) {
          host.pendingTabIndex = index;
          host.keyHandler().startShake();
        }
        return unit;

      case 2:
        PgcDetailActivity detail = (PgcDetailActivity) target;
        int i = PgcDetailActivity.defaultZero;
        detail.focusArea = CardKind.SECTION_HEADER;
        detail.sectionFocusIndex = index;
        detail.setSectionExpanded(index, !detail.isSectionExpanded(index));
        detail.updateSectionHeader(index);
        detail.refreshFocus();
        return unit;

      case 3:
        CommentPanel panel = (CommentPanel) target;
        if (index == panel.pageOffset) {
          // Stores a negative value, so the result is below zero even for the first position:
          // index 0 gives -1 and index 2 gives -3.
          panel.episodeOffset = -(index + 1);
          panel.updateHeader();
        } else {
          panel.refreshTabs(index);
        }
        return unit;

      default:
        ((UsageView) target).setRange(index);
        return unit;
    }
  }
}
