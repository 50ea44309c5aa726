/*
 * For type 0, closes target through BTApp.close and returns UNIT; any other type returns a new
 * iterator over target as an Iterable.
 */
package app.core;

import com.elvetix.bt.BTApp;

public final class ValueSupplier3 implements ItemSource
{
    public final int type;
    public final Object target;
    
    @Override
    public final Object invoke() {
        switch (this.type) {
            // Every type except 0 lands here, so target must be an Iterable.
            default: {
                return ((Iterable)this.target).iterator();
            }
            case 0: {
                BTApp.close((AppSharedController)this.target);
                return MediaHelper.UNIT;
            }
        }
    }
    
    public ValueSupplier3(final int type, final Object target) {
        this.type = type;
        this.target = target;
    }
}
