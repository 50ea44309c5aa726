/*
 * IOException for media that could not be parsed. It records whether the content was malformed, as
 * opposed to merely unsupported, and a data type code. The factories fix these two values for each
 * case, and getMessage appends both to the base message.
 */
package app.core;

import java.io.IOException;

public class ParsingException extends IOException {
    public final boolean contentIsMalformed;
    public final int dataType;

    public ParsingException(String message, Throwable cause, boolean contentIsMalformed, int dataType) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
        this.dataType = dataType;
    }

    public static ParsingException createForMalformedContainer(RuntimeException runtimeException, String message) {
        // Marks the content as malformed with data type 1 and keeps the runtime exception as the
        // cause.
        return new ParsingException(message, runtimeException, true, 1);
    }

    public static ParsingException createForMalformedManifest(String message, Exception exception) {
        // Same as the container case but with data type 4.
        return new ParsingException(message, exception, true, 4);
    }

    public static ParsingException createForUnsupportedContainerFeature(String message) {
        // The content is not malformed, only unsupported, so there is no cause.
        return new ParsingException(message, null, false, 1);
    }

    @Override
    public final String getMessage() {
        StringBuilder sb2 = new StringBuilder();
        // A message "bad box" for a malformed container comes out as "bad
        // box{contentIsMalformed=true, dataType=1}".
        sb2.append(super.getMessage());
        sb2.append("{contentIsMalformed=");
        sb2.append(this.contentIsMalformed);
        sb2.append(", dataType=");
        return DrawableUtils.appendAndBuild(sb2, this.dataType, "}");
    }
}
