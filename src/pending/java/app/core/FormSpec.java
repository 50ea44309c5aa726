package app.core;

import java.util.Map;
import java.util.Set;

public final class FormSpec {
    public final String title;
    public final String description;
    public final Map<String, String> labels;
    public final ItemSource primaryValidator;
    public final ItemSource secondaryValidator;
    public final ValueTransform primaryFormatter;
    public final ValueTransform secondaryFormatter;
    public final Set<String> mandatoryKeys;
    public final int flags;
    /**
     * Bit 256 of defaultMask replaces mandatoryKeys with an empty set; bit 128 makes flags 0,
     * otherwise flags is 1. Example: a mask of 384 gives no mandatory keys and flags 0.
     */
    public FormSpec(String title, String description, Map<String, String> labels, ItemSource primaryValidator, ItemSource secondaryValidator, ValueTransform primaryFormatter, ValueTransform secondaryFormatter, Set<String> mandatoryKeys, int defaultMask) {
        int flags = 1;
        Set<String> mandatoryKeys2 = (defaultMask & 256) != 0 ? EmptySet.INSTANCE : mandatoryKeys;
        if ((defaultMask & 128) != 0) flags = 0;
        this.title = title;
        this.description = description;
        this.labels = labels;
        this.primaryValidator = primaryValidator;
        this.secondaryValidator = secondaryValidator;
        this.primaryFormatter = primaryFormatter;
        this.secondaryFormatter = secondaryFormatter;
        this.flags = flags;
        this.mandatoryKeys = mandatoryKeys2;
    }
}
