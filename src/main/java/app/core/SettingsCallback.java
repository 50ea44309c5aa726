/*
 * Handles a callback from the settings panel, with the branch chosen by index. Branches 0 to 7
 * treat the incoming value as a selected position in args, read the option value there, often
 * clamp it, store it in AppPrefs and then refresh the live UI. Branch 8 writes args as an archive
 * to the given stream, and the default branch shows a toast reporting an export result. invoke
 * always returns MediaHelper.UNIT. The two constructors differ only in parameter order.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.io.OutputStream;
import java.util.List;

public final class SettingsCallback implements ValueTransform {
    /**
     * Selects the branch in invoke, and with it what args holds: option values for 0 to 7, export
     * entries for 8 and the default branch.
     */
    public final int index;
    public final SettingsPanel2 host;
    public final List args;

    public SettingsCallback(SettingsPanel2 host, List list, int i) {
        this.index = i;
        this.host = host;
        this.args = list;
    }

    @Override
    public final Object invoke(Object obj) {
        NativeMainActivity nativeMainActivity;
        NativeMainActivity nativeMainActivity2;
        switch (this.index) {
            case 0:
                // The selected position must be a valid index into args, or args.get throws
                // IndexOutOfBoundsException.
                int selectedIndex = (Integer) obj;
                AppPrefs appPrefs = AppPrefs.INSTANCE;
                // Clamped to 0.7 to 2.5, so an option of 3.0 is stored as 2.5. putDoublePref takes
                // the value first and the key second, the reverse of putIntPref.
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) this.args.get(selectedIndex)).doubleValue(), 0.7d, 2.5d), "scroll_decelerate_factor");
                Context context = this.host.getContext();
                // Only a NativeMainActivity context re-applies the recycler layout; otherwise the
                // preference is saved with no live refresh.
                if (context instanceof NativeMainActivity) {
                    nativeMainActivity = (NativeMainActivity) context;
                } else {
                    nativeMainActivity = null;
                }
                NativeMainActivity nativeMainActivity3 = nativeMainActivity;
                if (nativeMainActivity3 != null) {
                    nativeMainActivity3.applyRecyclerLayout();
                    break;
                }
                break;
            case 1:
                int selectedIndex2 = (Integer) obj;
                AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                // Clamped to 10 to 120 before storing; e.g. 5 becomes 10.
                AppPrefs.putIntPref("fading_edge_length", UtilsKt.coerceInInt(((Number) this.args.get(selectedIndex2)).intValue(), 10, 120));
                Context context2 = this.host.getContext();
                if (context2 instanceof NativeMainActivity) {
                    nativeMainActivity2 = (NativeMainActivity) context2;
                } else {
                    nativeMainActivity2 = null;
                }
                NativeMainActivity nativeMainActivity4 = nativeMainActivity2;
                if (nativeMainActivity4 != null) {
                    nativeMainActivity4.applyRecyclerLayout();
                    break;
                }
                break;
            case 2:
                int selectedIndex3 = (Integer) obj;
                AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                AppPrefs.putIntPref("grid_bottom_padding", UtilsKt.coerceInInt(((Number) this.args.get(selectedIndex3)).intValue(), 0, 80));
                // Padding in pixels is the option value times host.density, truncated to int; e.g.
                // 40 at density 1.5 gives 60.
                int floatValue = (int) (((Number) this.args.get(selectedIndex3)).floatValue() * this.host.density);
                View view = this.host.contentLayout;
                // A null contentLayout is reported as the uninitialized "rootLayout".
                if (view == null) {
                    UtilsKt.throwUninitialized("rootLayout");
                    throw null;
                }
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), floatValue);
                Context paddingContext = this.host.getContext();
                NativeMainActivity nativeMainActivity5 = paddingContext instanceof NativeMainActivity ? (NativeMainActivity) paddingContext : null;
                if (nativeMainActivity5 != null) {
                    nativeMainActivity5.applyRecyclerLayout();
                    break;
                }
                break;
            case 3:
                int selectedIndex4 = (Integer) obj;
                AppPrefs appPrefs4 = AppPrefs.INSTANCE;
                // Clamped to 1 to 4 lines. This branch refreshes the adapters instead of
                // re-applying the layout.
                AppPrefs.putIntPref("card_title_max_lines", UtilsKt.coerceInInt(((Number) this.args.get(selectedIndex4)).intValue(), 1, 4));
                Context titleContext = this.host.getContext();
                NativeMainActivity nativeMainActivity6 = titleContext instanceof NativeMainActivity ? (NativeMainActivity) titleContext : null;
                if (nativeMainActivity6 != null) {
                    nativeMainActivity6.refreshAdapters();
                    break;
                }
                break;
            case 4:
                int selectedIndex8 = (Integer) obj;
                AppPrefs appPrefs5 = AppPrefs.INSTANCE;
                // Clamped to 0.8 to 1.5 before being stored.
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) this.args.get(selectedIndex8)).doubleValue(), 0.8d, 1.5d), "card_title_line_spacing");
                Context spacingContext = this.host.getContext();
                NativeMainActivity nativeMainActivity7 = spacingContext instanceof NativeMainActivity ? (NativeMainActivity) spacingContext : null;
                if (nativeMainActivity7 != null) {
                    nativeMainActivity7.refreshAdapters();
                    break;
                }
                break;
            case 5:
                int selectedIndex5 = (Integer) obj;
                AppPrefs appPrefs6 = AppPrefs.INSTANCE;
                // Stored without clamping, and applied to any Activity context, not only
                // NativeMainActivity.
                AppPrefs.putIntPref("screen_orientation_mode", ((Number) this.args.get(selectedIndex5)).intValue());
                Context context3 = this.host.getContext();
                Activity activity = context3 instanceof Activity ? (Activity) context3 : null;
                if (activity != null) {
                    ViewUtils.applyOrientation(activity);
                    break;
                }
                break;
            case 6:
                int selectedIndex6 = (Integer) obj;
                AppPrefs appPrefs7 = AppPrefs.INSTANCE;
                // The current colour is read before the new one is stored. It is this previous
                // colour that applyBackgroundColor receives.
                int backgroundColor = AppPrefs.mainBackgroundColor();
                AppPrefs.putIntPref("main_background_color", ((Number) this.args.get(selectedIndex6)).intValue());
                Context context4 = this.host.getContext();
                NativeMainActivity nativeMainActivity8 = context4 instanceof NativeMainActivity ? (NativeMainActivity) context4 : null;
                if (nativeMainActivity8 != null) {
                    nativeMainActivity8.applyBackgroundColor(backgroundColor);
                    break;
                }
                break;
            case 7:
                int selectedIndex7 = (Integer) obj;
                AppPrefs appPrefs8 = AppPrefs.INSTANCE;
                // Clamped to 0.63 to about 1.17. After the sidebar resize, the panel always
                // rebuilds its categories and only then restores scroll and focus, so restoring
                // runs against the rebuilt views.
                AppPrefs.putDoublePref(UtilsKt.coerceInDouble(((Number) this.args.get(selectedIndex7)).doubleValue(), 0.63d, 1.1700000000000002d), "app_font_scale");
                Context context5 = this.host.getContext();
                NativeMainActivity nativeMainActivity9 = context5 instanceof NativeMainActivity ? (NativeMainActivity) context5 : null;
                if (nativeMainActivity9 != null) {
                    nativeMainActivity9.resizeSidebarItems();
                }
                this.host.rebuildCategories();
                this.host.restoreScrollAndFocus();
                break;
            case 8:
                OutputStream out = (OutputStream) obj;
                UtilsKt.checkParameterIsNotNull("out", out);
                Context context6 = this.host.getContext();
                UtilsKt.checkNotNullParam("getContext(...)", context6);
                // Writes args as an archive to the caller's stream; the stream is not closed here.
                BaseModel.writeArchive(context6, out, this.args);
                break;
            default:
                String path = (String) obj;
                String internalPath;
                // A non-null path yields a message naming that path; a null path yields a success
                // message carrying args.size(), e.g. 12 entries.
                if (path != null) {
                    internalPath = this.host.getContext().getString(R.string.backup_export_to_path, path);
                } else {
                    internalPath = this.host.getContext().getString(R.string.backup_export_success, Integer.valueOf(this.args.size()));
                }
                UtilsKt.checkNotNull(internalPath);
                Toast.makeText(this.host.getContext(), internalPath, Toast.LENGTH_LONG).show();
                break;
        }
        // Every branch ends here, so the return value never depends on index.
        return MediaHelper.UNIT;
    }

    /**
     * Same fields as the first constructor, with the list and host parameters swapped.
     */
    public SettingsCallback(List list, SettingsPanel2 host, int i) {
        this.index = i;
        this.args = list;
        this.host = host;
    }
}
