package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Value holder for one action row. Equality and hash cover all seven fields.
 */
public final class ActionRow {
public final LinearLayout container;
public final View radio;
public final TextView label;
public final int actionIdx;
public final ImageView speedTriangleLeft;
public final ImageView speedTriangleRight;
public final TextView speedValueView;
public ActionRow(LinearLayout c, View r, TextView l, int idx, ImageView tLeft, ImageView tRight, TextView sv) {
this.container = c; this.radio = r; this.label = l; this.actionIdx = idx;
this.speedTriangleLeft = tLeft; this.speedTriangleRight = tRight; this.speedValueView = sv;
}

/**
 * The views are compared through ResultsUpdater4.areEqual; actionIdx is compared by value.
 */
@Override
public final boolean equals(Object o) {
if (this == o) return true;
if (!(o instanceof ActionRow)) return false;
ActionRow other = (ActionRow) o;
if (!ResultsUpdater4.areEqual(container, other.container)) return false;
if (!ResultsUpdater4.areEqual(radio, other.radio)) return false;
if (!ResultsUpdater4.areEqual(label, other.label)) return false;
if (actionIdx != other.actionIdx) return false;
if (!ResultsUpdater4.areEqual(speedTriangleLeft, other.speedTriangleLeft)) return false;
if (!ResultsUpdater4.areEqual(speedTriangleRight, other.speedTriangleRight)) return false;
return ResultsUpdater4.areEqual(speedValueView, other.speedValueView);
}

@Override
public final int hashCode() {
// container, radio and label are dereferenced directly, so they must be non-null. The three speed
// views may be null and hash as 0.
int result = container.hashCode() * 31;
result = (radio.hashCode() + result) * 31;
result = ((label.hashCode() + result) * 31 + actionIdx) * 31;
result = (result + (speedTriangleLeft == null ? 0 : speedTriangleLeft.hashCode())) * 31;
result = (result + (speedTriangleRight == null ? 0 : speedTriangleRight.hashCode())) * 31;
return result + (speedValueView != null ? speedValueView.hashCode() : 0);
}

@Override
public final String toString() {
return "ActionRow(container=" + container + ", radio=" + radio + ", label=" + label + ", actionIdx=" + actionIdx
+ ", speedTriangleLeft=" + speedTriangleLeft + ", speedTriangleRight=" + speedTriangleRight + ", speedValueView=" + speedValueView + ")";
}
}
