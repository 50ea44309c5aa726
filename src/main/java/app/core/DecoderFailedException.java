/*
 * Wraps an IllegalStateException from a MediaCodec decoder as a DecoderException whose message
 * names the codec, and "null" when no MediaCodecInfo is given.
 */
package app.core;

import androidx.media3.decoder.DecoderException;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import android.media.MediaCodec;

public class DecoderFailedException extends DecoderException {
    /**
     * Set once in the constructor, and 0 when the platform gives no code.
     */
    public final int errorCode;

    public DecoderFailedException(IllegalStateException illegalStateException, MediaCodecInfo section) {
        super("Decoder failed: " + (section == null ? null : section.name), illegalStateException);
        String diagnosticInfo = null;
        // Diagnostic info is only read on API 21 and above, and only from a CodecException;
        // otherwise null is passed on.
        if (AppConstants.sdkInt >= 21 && (illegalStateException instanceof MediaCodec.CodecException)) {
            diagnosticInfo = ((MediaCodec.CodecException) illegalStateException).getDiagnosticInfo();
        }
        // On API 23 and above the code comes straight from CodecException.getErrorCode(), or is 0
        // for any other IllegalStateException; below that it is derived from the diagnostic info
        // string.
        this.errorCode = AppConstants.sdkInt >= 23 ? illegalStateException instanceof MediaCodec.CodecException ? ((MediaCodec.CodecException) illegalStateException).getErrorCode() : 0 : AppConstants.errorCodeFromDiagnosticInfo(diagnosticInfo);
    }
}
