/*
 * Callback that stores a received TextView into one of a CacheDialog's four view fields, chosen by
 * kind: 0 title, 1 subtitle, 2 count, and any other value detail. A null value fails the parameter
 * check before anything is assigned, and every call returns the shared unit value.
 */
package app.core;

import android.widget.TextView;

public final class TextViewAssigner implements ValueTransform {

    public final int kind;
    public final CacheDialog owner;

    public TextViewAssigner ( CacheDialog owner, int kind ) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke ( Object value ) {
        switch ( kind ) {
            case 0:
                TextView title = ( TextView ) value;
                UtilsKt.checkParameterIsNotNull( "it", title );
                owner.titleView = title;
                break;
            case 1:
                TextView subtitle = ( TextView ) value;
                UtilsKt.checkParameterIsNotNull( "it", subtitle );
                owner.subtitleView = subtitle;
                break;
            case 2:
                TextView count = ( TextView ) value;
                UtilsKt.checkParameterIsNotNull( "it", count );
                owner.countView = count;
                break;
            // Covers kind 3 and any value outside 0–2.
            default:
                TextView detail = ( TextView ) value;
                UtilsKt.checkParameterIsNotNull( "it", detail );
                owner.detailView = detail;
        }

        return MediaHelper.UNIT;
    }
}
