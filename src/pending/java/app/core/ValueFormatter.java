package app.core;

import java.util.Map;

/**
 * One-argument callbacks that capture nothing, the kind telling the caller apart:
 * <ul>
 * <li>2 (dislike, FeedTask) and 8 (opus detail, DetailLoader2): a map entry of signed query
 * parameters as {@code key=value}, both sides URL-encoded the way the signers encode them;</li>
 * <li>12 (GrpcVideoApi's log sample): a followed up as {@code uid:name};</li>
 * <li>16 (GroupPickerPanel's listener where the caller needs no answer): nothing;</li>
 * <li>20 (InteractiveChoiceController's path key): a story node as its edge id.</li>
 * </ul>
 */
public final class ValueFormatter implements ValueTransform {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 2:
            case 8: {
                Map.Entry entry = (Map.Entry) value;
                return WbiSigner.encode(String.valueOf(entry.getKey())) + "=" + WbiSigner.encode(String.valueOf(entry.getValue()));
            }
            case 12: {
                DynUpItem item = (DynUpItem) value;
                return item.uid + ":" + item.name;
            }
            case 20:
                return String.valueOf(((InteractiveStoryNode) value).edgeId);
            default:
                return MediaHelper.UNIT;
        }
    }
}
