/*
 * Describes one run of the encoder's input text in a single QR mode. The run is given by its start
 * and length in characters and by an index into the encoder set's charsets.
 */
package app.core;

public final class EncodedSegment {
  public final EncodingResult owner;
  public final QrMode mode;
  public final int start;
  public final int eciIndex;
  public final int length;

  public EncodedSegment(EncodingResult owner, QrMode mode, int start, int eciIndex, int length) {
    this.owner = owner;
    this.mode = mode;
    this.start = start;
    this.eciIndex = eciIndex;
    this.length = length;
  }

  public int byteLength() {
    // Byte mode counts the encoded bytes in the segment's charset, so a single 'é' gives 2 under
    // UTF-8. Other modes return the character count.
    if (mode == QrMode.BYTE) {
      QrTextEncoder encoder = (QrTextEncoder) owner.outer;
      String str = encoder.input.substring(start, start + length);
      return str.getBytes(encoder.encoderSet.encoders[eciIndex].charset()).length;
    }
    return length;
  }

  @Override
  public String toString() {
    QrTextEncoder encoder = (QrTextEncoder) owner.outer;
    StringBuilder result = new StringBuilder();
    result.append(mode).append('(');
    if (mode == QrMode.ECI) {
      result.append(encoder.encoderSet.encoders[eciIndex].charset().displayName());
    } else {
      String str = encoder.input.substring(start, start + length);
      StringBuilder printable = new StringBuilder();
      for (int index = 0; index < str.length(); index++) {
        // Characters outside printable ASCII 32 to 126 show as '.', so 'a\nb' prints as a.b.
        if (str.charAt(index) >= 32 && str.charAt(index) <= 126) {
          printable.append(str.charAt(index));
        } else {
          printable.append('.');
        }
      }
      result.append(printable.toString());
    }
    result.append(')');
    return result.toString();
  }
}
