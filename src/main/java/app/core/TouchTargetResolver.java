/*
 * Contract for deciding, per media3 Format, whether and with what priority to handle it, and for
 * producing its SubtitleParser.
 */
package app.core;

import androidx.media3.common.Format;
import androidx.media3.extractor.text.SubtitleParser;

public interface TouchTargetResolver {

    CodecFactory DEFAULT2 = new CodecFactory(9);

    boolean isEnabled(Format config);

    int getPriority(Format config);

    SubtitleParser resolve(Format config);
}
