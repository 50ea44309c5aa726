package app.core;

import android.view.View;

import com.elvetix.bt.PgcDetailActivity;

// Click handler on the PGC detail page: mode 0 selects the cover card, any other mode selects the follow card and toggles following.
public final class PgcDetailClickHandler implements ValueTransform {
    public final PgcDetailActivity activity;
    public final int mode;

    public PgcDetailClickHandler(PgcDetailActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        int mode = this.mode;
        PgcDetailActivity activity = this.activity;
        View view = (View) arg;
        // The selected card is set and focus refreshed before acting, so focus follows the clicked
        // card.
        if (mode == 0) {
            int marker = PgcDetailActivity.defaultZero;
            UtilsKt.checkParameterIsNotNull("it", view);
            activity.focusArea = CardKind.COVER;
            activity.refreshFocus();
            activity.handleCoverClick();
        } else {
            int marker = PgcDetailActivity.defaultZero;
            UtilsKt.checkParameterIsNotNull("it", view);
            activity.focusArea = CardKind.FOLLOW;
            activity.refreshFocus();
            // Asks for a login, else requests the opposite of the current follow state. The
            // followed flag itself is not changed here.
            activity.toggleFollow();
        }
        return MediaHelper.UNIT;
    }
}
