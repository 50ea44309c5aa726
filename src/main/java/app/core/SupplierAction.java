package app.core;

/**
 * Item source that, when invoked, opens the settings panel's input dialog for key with an
 * InputDialogAction built from valueA, valueB and tag, then returns MediaHelper.UNIT. Kind 0
 * passes 0 as the action's first argument, and any other kind passes 1.
 */
public final class SupplierAction implements ItemSource {
    public final int kind;
    public final SettingsPanel2 owner;
    public final String key;
    public final ValueTransform valueA;
    public final ValueTransform valueB;
    public final String tag;

    public SupplierAction(SettingsPanel2 settingsPanel2, String str, ValueTransform valueTransform, ValueTransform valueTransform2, String str2, int i) {
        this.kind = i;
        this.owner = settingsPanel2;
        this.key = str;
        this.valueA = valueTransform;
        this.valueB = valueTransform2;
        this.tag = str2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.owner.showInputDialog(this.key, new InputDialogAction(0, this.valueA, this.valueB, this.tag));
                break;
            default:
                this.owner.showInputDialog(this.key, new InputDialogAction(1, this.valueA, this.valueB, this.tag));
                break;
        }
        return MediaHelper.UNIT;
    }
}
