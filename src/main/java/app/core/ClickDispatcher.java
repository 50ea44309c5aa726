/*
 * Routes a view click to one of several callbacks held in target, choosing by kind, so one
 * listener class serves many click sites; target must have the type its kind expects, or the cast
 * throws ClassCastException.
 */
package app.core;

import android.view.View;

import com.elvetix.bt.UpSpaceActivity;

public final class ClickDispatcher implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PickAction onPick = (PickAction) this.target;
                onPick.pick();
                return;
            case 1:
                SupplierAction stopExit = (SupplierAction) this.target;
                stopExit.invoke();
                return;
            case 2:
                SupplierAction confirmSoft = (SupplierAction) this.target;
                confirmSoft.invoke();
                return;
            case 3:
                ValueTransform transform = (ValueTransform) this.target;
                // Kind 3 alone hands the clicked view itself to the transform, after the null
                // check.
                UtilsKt.checkNotNull(view);
                transform.invoke(view);
                return;
            case 4:
                ((UpSpaceActivity) this.target).onTabClick(((UpSpaceActivity) this.target).tabSearch);

                return;
            case 5:
                ((DanmakuTask) this.target).invoke();
                return;
            default:
                // Every kind other than 0 to 5 lands here; a card whose onUndoDislike is null
                // ignores the click.
                Action action = ((VideoCardView) this.target).onUndoDislike;
                if (action != null) {
                    action.invoke();
                }
                return;
        }
    }
}
