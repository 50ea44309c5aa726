package app.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's quality table: each play-URL quality number (qn) with the label the menus and banners
 * show. qualities and qualityIds run from the highest quality to the lowest, so the first id below
 * a quality is the next step down.
 */
public final class QualityDesc {
    /** The quality number (qn) of the play-URL API. */
    public final Integer quality;
    public final String label;

    /** Every entry, highest quality first. */
    public static final ArrayList qualities = new ArrayList();
    /** The qn of every entry, in the order of qualities. */
    public static final ArrayList qualityIds = new ArrayList();
    /** qn to its entry. */
    public static final Map byId = new LinkedHashMap();
    /** The qn values the table knows. */
    public static final Set families = new LinkedHashSet();
    /**
     * Qualities a step-down must not pick because only a cast (DLNA) receiver is served them. The
     * public quality ladder below has none.
     */
    public static final List dlnaOnlyQualityIds = new ArrayList();

    static {
        List<QualityDesc> table = Arrays.asList(
                new QualityDesc(127, "8K"),
                new QualityDesc(126, "Dolby Vision"),
                new QualityDesc(125, "HDR"),
                new QualityDesc(120, "4K"),
                new QualityDesc(116, "1080P60"),
                new QualityDesc(112, "1080P+"),
                new QualityDesc(80, "1080P"),
                new QualityDesc(74, "720P60"),
                new QualityDesc(64, "720P"),
                new QualityDesc(32, "480P"),
                new QualityDesc(16, "360P"),
                new QualityDesc(6, "240P"));
        for (QualityDesc desc : table) {
            qualities.add(desc);
            qualityIds.add(desc.quality);
            byId.put(desc.quality, desc);
            families.add(desc.quality);
        }
    }

    public QualityDesc(int quality, String label) {
        this.quality = quality;
        this.label = label;
    }
}
