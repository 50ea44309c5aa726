package app.core;

import org.json.JSONObject;

/**
 * Matches the comment (a reply's JSON) with the given rpid; used to drop a deleted reply from its
 * parent's reply list (ActionRunnable2, CollectionUtilsKt.removeAllMatching).
 */
public final class IdPredicate implements ValueTransform {
    public final long rpid;

    public IdPredicate(long rpid) {
        this.rpid = rpid;
    }

    @Override
    public final Object invoke(Object value) {
        return Boolean.valueOf(((JSONObject) value).optLong("rpid") == this.rpid);
    }
}
