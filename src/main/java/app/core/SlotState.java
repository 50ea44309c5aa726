package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the app was doing in a part of a five-minute usage slot. The ordinal is the two-bit state
 * code of a slot transition (code & 3); the upper bits of a transition hold its start in ms.
 */
public enum SlotState {
    NONE,
    ACTIVE,
    PLAY,
    IDLE;

    /** The state of each code 0..3. */
    public static final Map stateByCode = new LinkedHashMap();

    static {
        for (SlotState state : values()) {
            stateByCode.put(Integer.valueOf(state.ordinal()), state);
        }
    }
}
