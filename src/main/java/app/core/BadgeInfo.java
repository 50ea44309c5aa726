package app.core;

/**
 * A card's corner badge as parseBadge reads it: the fill colour (0 = none), the text and an icon
 * URL ("" = none).
 */
public final class BadgeInfo {
    public final int color;
    public final String text;
    public final String icon;

    public BadgeInfo(int color, String text, String icon) {
        this.color = color;
        this.text = text;
        this.icon = icon;
    }
}
