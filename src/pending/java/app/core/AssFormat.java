package app.core;

import android.text.TextUtils;

// Also used as a set of bound flags: startIndex then holds the flags, textIndex and
// fieldCount the child bounds, endIndex and styleIndex the parent bounds.
public final class AssFormat {
  public int endIndex;
  public int fieldCount;
  public int startIndex;
  public int styleIndex;
  public int textIndex;

  public AssFormat(int startIndex, int endIndex, int styleIndex, int textIndex, int fieldCount) {
    this.startIndex = startIndex;
    this.endIndex = endIndex;
    this.styleIndex = styleIndex;
    this.textIndex = textIndex;
    this.fieldCount = fieldCount;
  }

  /**
   * All fields start at 0, so matchesFlags returns true until flags are set.
   */
  public AssFormat() {
    startIndex = 0;
  }

  /**
   * Parses an ASS "Format:" line into column positions. It returns null unless start, end and text
   * are all present; style may stay -1.
   */
  public static AssFormat fromFormatLine(String line) {
    Assertions.checkArgument(line.startsWith("Format:"));
    // substring(7) drops "Format:". Keys are trimmed and matched case-insensitively, so "Format:
    // Layer, Start, End, Style, Text" gives start 1, end 2, style 3, text 4 and fieldCount 5.
    String[] keys = TextUtils.split(line.substring(7), ",");
    int startIndex = -1;
    int endIndex = -1;
    int styleIndex = -1;
    int textIndex = -1;
    for (int i = 0; i < keys.length; i++) {
      switch (TextCase.toLowerCase(keys[i].trim())) {
        case "end":
          endIndex = i;
          break;
        case "text":
          textIndex = i;
          break;
        case "start":
          startIndex = i;
          break;
        case "style":
          styleIndex = i;
          break;
        default:
          break;
      }
    }
    if (startIndex != -1 && endIndex != -1 && textIndex != -1) {
      return new AssFormat(startIndex, endIndex, styleIndex, textIndex, keys.length);
    }
    return null;
  }

  // Each comparison gives 1 (greater), 2 (equal) or 4 (less); a check passes
  // when that result is among the bits the flags allow for it.
  public boolean matchesFlags() {
    int flags = startIndex;
    // The nibbles compare, in order: textIndex with endIndex, textIndex with styleIndex,
    // fieldCount with endIndex, fieldCount with styleIndex. A zero nibble skips its check, and 0x2
    // passes only if textIndex equals endIndex.
    if ((flags & 0x7) != 0) {
      int order = textIndex > endIndex ? 1 : textIndex == endIndex ? 2 : 4;
      if ((order & flags) == 0) {
        return false;
      }
    }
    if ((flags & 0x70) != 0) {
      int order = textIndex > styleIndex ? 1 : textIndex == styleIndex ? 2 : 4;
      if ((order << 4 & flags) == 0) {
        return false;
      }
    }
    if ((flags & 0x700) != 0) {
      int order = fieldCount > endIndex ? 1 : fieldCount == endIndex ? 2 : 4;
      if ((order << 8 & flags) == 0) {
        return false;
      }
    }
    if ((flags & 0x7000) != 0) {
      int order = fieldCount > styleIndex ? 1 : fieldCount == styleIndex ? 2 : 4;
      if ((flags & order << 12) == 0) {
        return false;
      }
    }
    return true;
  }
}
