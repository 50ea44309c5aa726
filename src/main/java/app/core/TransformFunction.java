package app.core;

/**
 * A one-argument function for a list join; kind picks what it makes of each element. Kind 13:
 * a FormField of the phone input page (RemoteInputServer.formPage) as its HTML - a separator
 * line with the field's label, or a label with a password input or a text area.
 */
public final class TransformFunction implements ValueTransform {
    public final int kind;

    public TransformFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 13: {
                FormField field = (FormField) value;
                String label = RemoteInputServer.escapeHtml(field.label);
                if (field.separator) {
                    return "<div class=\"separator\">" + label + "</div>";
                }
                String name = RemoteInputServer.escapeHtml(field.name);
                String placeholder = RemoteInputServer.escapeHtml(field.placeholder);
                String current = RemoteInputServer.escapeHtml(field.value);
                String input = "password".equals(field.inputType)
                        ? "<input type=\"password\" id=\"" + name + "\" name=\"" + name + "\" placeholder=\"" + placeholder + "\" value=\"" + current + "\">"
                        : "<textarea id=\"" + name + "\" name=\"" + name + "\" placeholder=\"" + placeholder + "\">" + current + "</textarea>";
                return "<label for=\"" + name + "\">" + label + "</label>" + input;
            }
            default:
                throw new IllegalStateException("TransformFunction: unknown kind " + kind);
        }
    }
}
