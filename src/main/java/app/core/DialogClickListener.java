package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of a two-field dialog (name and value): both trimmed fields go to target when neither is
 * blank. mode tells the dialogs apart: 0 a region server's edit (RegionSaver), 1 a new region
 * server and 2 a BLana server's edit (BoundFunction 1 and 2); every mode passes them the same
 * way.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
   public final EditText nameField;
   public final EditText valueField;
   public final BinaryFunction target;
   public final int mode;

   public DialogClickListener(EditText editText, EditText editText2, BinaryFunction settingsPanel2, int i) {
      this.mode = i;
      this.nameField = editText;
      this.valueField = editText2;
      this.target = settingsPanel2;
   }

   @Override
   public final void onClick(DialogInterface p0, int p1) {
      switch (this.mode) {
         case 0:
            String key = StringUtils2.trim(this.nameField.getText().toString()).toString();
            String value = StringUtils2.trim(this.valueField.getText().toString()).toString();
            // Both fields are trimmed. Nothing is submitted if either is blank, for example a name
            // of only spaces.
            if (key.length() > 0 && value.length() > 0) {
               this.target.apply(key, value);
            }
            break;
         case 1:
            key = StringUtils2.trim(this.nameField.getText().toString()).toString();
            value = StringUtils2.trim(this.valueField.getText().toString()).toString();
            if (key.length() > 0 && value.length() > 0) {
               this.target.apply(key, value);
            }
            break;
         case 2:
            key = StringUtils2.trim(this.nameField.getText().toString()).toString();
            value = StringUtils2.trim(this.valueField.getText().toString()).toString();
            if (key.length() > 0 && value.length() > 0) {
               this.target.apply(key, value);
            }
            break;
         default:
            key = StringUtils2.trim(this.nameField.getText().toString()).toString();
            value = StringUtils2.trim(this.valueField.getText().toString()).toString();
            if (key.length() > 0 && value.length() > 0) {
               this.target.apply(key, value);
            }
      }
   }
}
