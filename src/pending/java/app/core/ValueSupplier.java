/*
 * Supplier that reads one of two ChapterAdapter fields at each call: kind 0 returns primaryValue
 * and any other kind secondaryValue, so later changes to the adapter show up in the result.
 */
package app.core;

public final class ValueSupplier implements ItemSource {
    public final ChapterAdapter owner;
    public final int kind;

    public ValueSupplier(ChapterAdapter owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return owner.primaryValue;
            default: return owner.secondaryValue;
        }
    }
}
