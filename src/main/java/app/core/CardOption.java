package app.core;

/**
 * One row of a card's options menu (CardOptionsHelper): its icon, its label and what choosing it
 * does with the card. Callers hand a list of these to CardOptionsHelper.show2 to replace the
 * built-in options.
 */
public final class CardOption {
    public final int iconRes;
    public final int labelRes;
    /** Called with the card's VideoItem when the row is chosen. */
    public final ValueTransform action;

    public CardOption(int iconRes, int labelRes, ValueTransform action) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
        this.action = action;
    }
}
