/*
 * Checks text against the Java floating-point literal grammar before parsing, so the two
 * converters return null for malformed text instead of throwing. The check walks one position
 * through optional padding and sign, then a hexadecimal or decimal mantissa (or NaN or Infinity),
 * then an exponent and an optional f or d suffix. It returns as soon as a part cannot match.
 */
package app.core;

public abstract class NumberParsing extends NumberParser {
    // Checks that the text has the form of a floating-point literal, so that parsing it will not throw.
    public static final boolean isValidFloatString(String text) {
        int end = text.length() - 1;
        int pos;
        // Characters up to space count as padding on both ends, the same ones parseDouble trims;
        // text that is all padding is rejected.
        for (pos = 0; pos <= end && text.charAt(pos) <= ' '; pos++) {}
        if (pos > end) {
            return false;
        }
        for (; end > pos && text.charAt(end) <= ' '; end--) {}
        if (text.charAt(pos) == '+' || text.charAt(pos) == '-') {
            pos++;
        }
        if (pos > end) {
            return false;
        }
        boolean hex;
        // After an optional sign, a lone 0 is accepted at once; 0x or 0X switches to the
        // hexadecimal form, and anything else goes to the decimal branch.
        if (text.charAt(pos) == '0') {
            int next = pos + 1;
            if (next > end) {
                return true;
            }
            if ((text.charAt(next) | 0x20) == 'x') {
                pos += 2;
                int intEnd;
                for (intEnd = pos; intEnd <= end; intEnd++) {
                    char charAt = text.charAt(intEnd);
                    // Stops at the first char that is neither 0-9 nor a-f in either case; masking
                    // to 16 bits turns chars below '0' or 'a' into large values.
                    if ((charAt - 48 & 0xffff) >= 10 && ((charAt | 0x20) - 97 & 0xffff) >= 6) {
                        break;
                    }
                }
                boolean hasIntDigits = pos != intEnd;
                if (intEnd > end) {
                    // a hexadecimal literal needs a binary exponent
                    pos = -1;
                } else {
                    boolean hasFracDigits;
                    if (text.charAt(intEnd) == '.') {
                        intEnd++;
                        int fracEnd;
                        for (fracEnd = intEnd; fracEnd <= end; fracEnd++) {
                            char charAt = text.charAt(fracEnd);
                            if ((charAt - 48 & 0xffff) >= 10 && ((charAt | 0x20) - 97 & 0xffff) >= 6) {
                                break;
                            }
                        }
                        hasFracDigits = intEnd != fracEnd;
                        intEnd = fracEnd;
                    } else {
                        hasFracDigits = false;
                    }
                    // At least one hex digit is needed on one side of the point: 0x.p1 fails and
                    // 0x1.p1 passes.
                    if (!hasIntDigits && !hasFracDigits) {
                        pos = -1;
                    } else {
                        pos = intEnd;
                    }
                }
                if (pos == -1 || pos > end) {
                    return false;
                }
                hex = true;
            } else {
                hex = false;
            }
        } else {
            hex = false;
        }
        if (!hex) {
            int digitsEnd;
            // The decimal mantissa is digits, then optionally a point and more digits; 5. and .5
            // pass, but a lone point falls through to the name check.
            for (digitsEnd = pos; digitsEnd <= end && (text.charAt(digitsEnd) - 48 & 0xffff) < 10; digitsEnd++) {}
            boolean hasIntDigits = pos != digitsEnd;
            if (digitsEnd > end) {
                pos = digitsEnd;
            } else {
                boolean hasFracDigits;
                if (text.charAt(digitsEnd) == '.') {
                    digitsEnd++;
                    for (pos = digitsEnd; pos <= end && (text.charAt(pos) - 48 & 0xffff) < 10; pos++) {}
                    hasFracDigits = digitsEnd != pos;
                } else {
                    pos = digitsEnd;
                    hasFracDigits = false;
                }
                if (!hasIntDigits && !hasFracDigits) {
                    String str;
                    // With no digits, the rest must be exactly NaN (3 chars) or Infinity (8 chars)
                    // up to the trimmed end, so -Infinity can pass while NaNf and Infinityx fail.
                    if (end == pos + 2) {
                        str = "NaN";
                    } else if (end == pos + 7) {
                        str = "Infinity";
                    } else {
                        str = null;
                    }
                    if (str == null || StringUtils2.matchRegion(text, str, pos, false) != pos) {
                        pos = -1;
                    } else {
                        pos = end + 1;
                    }
                }
            }
            if (pos == -1) {
                return false;
            }
            if (pos > end) {
                return true;
            }
        }
        // After the mantissa the next char must be e (p for hex), in either case; otherwise only
        // one final f or d on a decimal passes, as in 2.5f.
        int expPos = pos + 1;
        int marker = text.charAt(pos) | 0x20;
        if (marker != (hex ? 'p' : 'e')) {
            return !hex && (marker == 'f' || marker == 'd') && expPos > end;
        }
        if (expPos > end) {
            return false;
        }
        if (text.charAt(expPos) == '+' || text.charAt(expPos) == '-') {
            expPos = pos + 2;
            if (expPos > end) {
                return false;
            }
        }
        for (; expPos <= end && (text.charAt(expPos) - 48 & 0xffff) < 10; expPos++) {}
        if (expPos > end) {
            return true;
        }
        // After the exponent digits, one more char is allowed only if it is f or d, as in 1e5d;
        // two or more extra chars fail.
        if (expPos == end) {
            int suffix = text.charAt(expPos) | 0x20;
            return suffix == 'f' || suffix == 'd';
        }
        return false;
    }

    public static Double toDoubleOrNull(String str) {
        UtilsKt.checkParameterIsNotNull("<this>", str);
        // The catch also maps any NumberFormatException from parsing to null; out-of-range text
        // such as 1e400 parses to infinity rather than null.
        try {
            if (isValidFloatString(str)) {
                return Double.parseDouble(str);
            }
            return null;
        } catch (NumberFormatException unused) {
            return null;
        }
    }

    public static Float toFloatOrNull(String str) {
        UtilsKt.checkParameterIsNotNull("<this>", str);
        try {
            // The float range is smaller, so 1e50 passes the check and becomes Float infinity.
            if (isValidFloatString(str)) {
                return Float.parseFloat(str);
            }
            return null;
        } catch (NumberFormatException unused) {
            return null;
        }
    }
}
