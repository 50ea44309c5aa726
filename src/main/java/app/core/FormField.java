/*
 * Immutable description of one form input with value semantics. The constructor's mask blanks
 * fields and picks options. Bit 4 empties the placeholder, bit 8 empties the value, bit 16 makes
 * the input type text instead of password, and bit 64 turns the separator off. Mask 20 therefore
 * gives an empty placeholder and a text input. equals, hashCode and toString all cover the same
 * six fields plus a fixed multiline of false.
 */
package app.core;

public final class FormField {
    public final boolean separator;
    public final String name;
    public final String inputType;
    public final String label;
    public final String placeholder;
    public final String value;

    public FormField(String name, int mask, String label, String placeholder, String value) {
        if ((mask & 4) != 0) {
            placeholder = "";
        }
        if ((mask & 8) != 0) {
            value = "";
        }
        // Password is the default, and only bit 16 changes it.
        String inputType = "password";
        if ((mask & 16) != 0) {
            inputType = "text";
        }
        boolean separator = true;
        if ((mask & 64) != 0) {
            separator = false;
        }
        this.name = name;
        this.label = label;
        this.placeholder = placeholder;
        this.value = value;
        this.inputType = inputType;
        this.separator = separator;
    }

    @Override
    public final boolean equals(Object other) {
        // Fields are compared in order, and the check stops at the first difference.
        if(this == other)return true;
        if(other instanceof FormField) {
            FormField formField = (FormField)other;
            if(this.name.equals(formField.name)) {
                if(this.label.equals(formField.label)) {
                    if(this.placeholder.equals(formField.placeholder)) {
                        if(this.value.equals(formField.value)) {
                            if(this.inputType.equals(formField.inputType)) {
                                if(this.separator == formField.separator) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // name is multiplied by 31, then label, placeholder and value are folded in through
        // mixHash with factor 31, and the input type is added. The separator contributes 1231 for
        // true or 1237 for false, matching Boolean.hashCode.
        int hashCode = DrawableUtils.mixHash(DrawableUtils.mixHash(DrawableUtils.mixHash(this.name.hashCode() * 31, 31, this.label), 31, this.placeholder), 31, this.value);
        // 1237 stands for multiline, which is always false.
        return ((this.inputType.hashCode() + hashCode) * 31 + 1237) * 31 + (this.separator ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = DrawableUtils.start("FormField(name=", this.name, ", label=", this.label, ", placeholder=");
        DrawableUtils.appendFields(stringBuilder, this.placeholder, ", value=", this.value, ", inputType=");
        stringBuilder.append(this.inputType);
        stringBuilder.append(", multiline=");
        // multiline is always printed as false, matching the constant in hashCode.
        stringBuilder.append(false);
        stringBuilder.append(", separator=");
        stringBuilder.append(this.separator);
        stringBuilder.append(')');
        return stringBuilder.toString();
    }
}
