/*
 * Represents a polynomial over a GaloisField, with coefficients stored highest degree first. The
 * constructor normalizes them so the first entry is nonzero, except for the zero polynomial, which
 * is kept as the single entry 0. This rule is what lets degree() use the array length and isZero()
 * look only at the first entry. add combines coefficients with XOR, and toString prints nonzero
 * coefficients as powers of a using the field's logTable.
 */
package app.core;

public final class GaloisPoly {
    public final GaloisField field;
    /**
     * Never empty; the first entry is 0 only when this is the zero polynomial.
     */
    public final int[] coefficients;

    /**
     * An empty array is rejected; an array without a leading zero is stored as given.
     */
    public GaloisPoly(GaloisField galoisField, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.field = galoisField;
        int length = coefficients.length;
        // Leading zeros are stripped; for example, [0,0,3,1] keeps [3,1] with degree 1, and [0,0]
        // becomes [0].
        if (length <= 1 || coefficients[0] != 0) {
            this.coefficients = coefficients;
            return;
        }
        // 找到第一个系数非零的位置，跳过前导零
        int firstNonZero = 1;
        while (firstNonZero < length && coefficients[firstNonZero] == 0) {
            firstNonZero++;
        }
        if (firstNonZero == length) {
            // 全零多项式，保留一个零
            this.coefficients = new int[]{0};
        } else {
            int[] reduced = new int[length - firstNonZero];
            this.coefficients = reduced;
            System.arraycopy(coefficients, firstNonZero, reduced, 0, reduced.length);
        }
    }

    /**
     * Both polynomials must share an equal field; when either is zero, the other instance itself
     * is returned.
     */
    public final GaloisPoly add(GaloisPoly other) {
        GaloisField otherField = other.field;
        GaloisField thisField = this.field;
        if (!thisField.equals(otherField)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        } else if (this.isZero()) {
            return other;
        } else if (other.isZero()) {
            return this;
        } else {
            int[] selfCoefs = this.coefficients;
            int[] otherCoefs = other.coefficients;
            // Swaps so that selfCoefs is the shorter array and sumCoefs takes the longer length.
            if (selfCoefs.length > otherCoefs.length) {
                int[] t = selfCoefs;
                selfCoefs = otherCoefs;
                otherCoefs = t;
            }
            int[] sumCoefs = new int[otherCoefs.length];
            // The extra high-order terms of the longer polynomial are copied unchanged, and the
            // rest are XORed with aligned low ends; for example, [1,2,3] plus [5,6] gives [1,7,5].
            int lengthDiff = otherCoefs.length - selfCoefs.length;
            System.arraycopy(otherCoefs, 0, sumCoefs, 0, lengthDiff);
            for (int i = lengthDiff; i < otherCoefs.length; i++) {
                sumCoefs[i] = selfCoefs[i - lengthDiff] ^ otherCoefs[i];
            }
            // The constructor drops any leading zeros produced by XOR; for example, [3,1] plus
            // [3,2] gives [0,3], which becomes [3].
            return new GaloisPoly(thisField, sumCoefs);
        }

    }

    public final int degree() {
        return this.coefficients.length - 1;
    }

    public final boolean isZero() {
        return this.coefficients[0] == 0;
    }

    public final String toString() {
        if (isZero()) {
            return "0";
        }
        StringBuilder builder = new StringBuilder(degree() * 8);
        // Walks from the highest power down; the term for power i sits at index length-1-i because
        // of the highest-first order.
        for (int i = degree(); i >= 0; i--) {
            int coefficient = this.coefficients[(this.coefficients.length - 1) - i];
            if (coefficient != 0) {
                // A negative coefficient is printed as a minus sign and its absolute value, with a
                // spaced " - " for every term except the leading one.
                if (coefficient < 0) {
                    if (i == degree()) {
                        builder.append("-");
                    } else {
                        builder.append(" - ");
                    }
                    coefficient = -coefficient;
                } else if (builder.length() > 0) {
                    builder.append(" + ");
                }
                // The coefficient is omitted only when it is 1 on a non-constant term, so a
                // constant 1 still prints.
                if (i == 0 || coefficient != 1) {
                    GaloisField genericGF = this.field;
                    if (coefficient == 0) {
                        genericGF.getClass();
                        throw new IllegalArgumentException();
                    }
                    // The coefficient is shown by its logarithm in the field; log 0 prints "1",
                    // log 1 prints "a", and log 3 on x^2 prints "a^3x^2".
                    int l = genericGF.logTable[coefficient];
                    if (l == 0) {
                        builder.append('1');
                    } else if (l == 1) {
                        builder.append('a');
                    } else {
                        builder.append("a^");
                        builder.append(l);
                    }
                }
                if (i != 0) {
                    if (i == 1) {
                        builder.append('x');
                    } else {
                        builder.append("x^");
                        builder.append(i);
                    }
                }
            }
        }
        return builder.toString();
    }
}
