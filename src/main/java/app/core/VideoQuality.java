package app.core;

/**
 * One quality a play-URL answer offers: its quality number (qn), the label the menus show, and
 * whether only VIP accounts get it.
 */
public final class VideoQuality {
    public final int qn;
    public final String label;
    public final boolean vipRequired;

    public VideoQuality(int qn, String label, boolean vipRequired) {
        this.qn = qn;
        this.label = label;
        this.vipRequired = vipRequired;
    }
}
