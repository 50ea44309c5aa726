/*
 * Immutable record of one unary call's reply: the raw payload bytes, the HTTP status code and
 * three status strings. equals compares all five fields. hashCode folds them together in steps of
 * 31, hashing the payload by content through Arrays.hashCode. toString prints the payload's byte
 * values in brackets through Arrays.toString.
 */
package app.core;

import java.util.Arrays;

public final class UnaryResponse {
    public final byte[] payload;
    public final int httpCode;
    public final String grpcStatus;
    public final String grpcMessage;
    public final String biliStatusCode;

    public UnaryResponse(byte[] payload, int httpCode, String grpcStatus, String grpcMessage, String biliStatusCode) {
        this.payload = payload;
        this.httpCode = httpCode;
        this.grpcStatus = grpcStatus;
        this.grpcMessage = grpcMessage;
        this.biliStatusCode = biliStatusCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof UnaryResponse)) return false;
        UnaryResponse other = (UnaryResponse) obj;
        if (!UtilsKt.areEqual(this.payload, other.payload)) return false;
        if (this.httpCode != other.httpCode) return false;
        if (!UtilsKt.areEqual(this.grpcStatus, other.grpcStatus)) return false;
        if (!UtilsKt.areEqual(this.grpcMessage, other.grpcMessage)) return false;
        if (!UtilsKt.areEqual(this.biliStatusCode, other.biliStatusCode)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = DrawableUtils.mixHash(DrawableUtils.mixHash((Arrays.hashCode(this.payload) * 31 + this.httpCode) * 31, 31, this.grpcStatus), 31, this.grpcMessage);
        // biliStatusCode is added to the mixed hash without a further multiply by 31. It is
        // dereferenced directly, so it must not be null when hashCode runs.
        return this.biliStatusCode.hashCode() + hash;
    }

    @Override
    public final String toString() {
        // The text is assembled by three helper calls that share one StringBuilder. The pieces
        // must stay in this order to give the labelled sequence that ends with a closing
        // parenthesis.
        StringBuilder sb = UiHelper.buildStringBuilder("UnaryResponse(payload=", Arrays.toString(payload), ", httpCode=", httpCode, ", grpcStatus=");
        DrawableUtils.appendAll(sb, grpcStatus, ", grpcMessage=", grpcMessage, ", biliStatusCode=");
        return DrawableUtils.appendAndBuild(sb, biliStatusCode, ")");
    }
}
