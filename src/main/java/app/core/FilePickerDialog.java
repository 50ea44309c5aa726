/*
 * Shows a file browser in an overlay and lists one directory at a time. The constructor picks the
 * starting directory and the root directories. show() builds the views and the overlay, then calls
 * navigateTo, which turns a directory into the adapter's items. navigateTo needs pathLabel,
 * adapter, emptyLabel and fileList, which only show() assigns, so it throws if called before
 * show(). Items are an up entry (left out at a root), then visible subdirectories, then visible
 * files whose lowercase extension is in allowedExtensions.
 */
package app.core;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 파일 브라우저 대화상자. 호출부에서 mode + allowedExtensions 주입.
 */
public final class FilePickerDialog {

    /**
     * PICK_DIR selects the save title and adds the save-here button; every other mode uses the
     * open title and no button.
     */
    public final PickMode mode;
    public final ValueTransform callback;

    public final Activity activity;
    /**
     * Multiplies every pixel size in show(); it is fixed at construction, so a later width change
     * doesn't resize the dialog.
     */
    public final float scale;

    /**
     * Compared against the lowercase text after a file name's last dot, with no dot included; a
     * name without a dot yields "", so it is listed only if the set holds "".
     */
    public final Set allowedExtensions;

    /**
     * Starts at the constructor's chosen directory and then follows navigateTo, so reopening with
     * show() returns to the last directory visited.
     */
    public File currentDir;
    /**
     * Overlay from the latest show(); while it is showing, show() does nothing.
     */
    public OverlayDismisser dialog;
    public RecyclerView fileList;
    public MultiTypeAdapter adapter;

    public TextView pathLabel;
    public TextView emptyLabel;

    /**
     * Holds the readable external storage root, if there is one, plus the internal files
     * directory, with duplicates removed; navigateTo adds no up entry at these.
     */
    public final List rootDirs;
    /**
     * Stays EmptyList until the first navigateTo, then holds a List of UpDir, DirEntry and
     * FileItem rows in that order.
     */
    public Object items;

    /**
     * Requires AppContextHolder.screenWidthPx > 0. Sizes are designed for a 960 px width: at 1920 px,
     * scale is 2.0, so 16 becomes 32 px.
     */
    public FilePickerDialog(Activity activity, PickMode mode, Set allowedExtensions, ValueTransform callback) {
        this.activity = activity;
        this.mode = mode;
        this.allowedExtensions = allowedExtensions;
        this.callback = callback;
        int screenWidthPx = AppContextHolder.screenWidthPx;
        if (screenWidthPx <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        this.scale = ((float) screenWidthPx) / 960.0f;

        // The start directory falls back in order: readable external storage, then the app's
        // external files directory (created if missing) if readable, otherwise the internal files
        // directory.
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory == null || !externalStorageDirectory.canRead()) {
            File externalFilesDir = activity.getExternalFilesDir((String) null);
            if (externalFilesDir != null) {
                if (!externalFilesDir.exists()) {
                    externalFilesDir.mkdirs();
                }
                externalStorageDirectory = externalFilesDir.canRead() ? externalFilesDir : activity.getFilesDir();
                UtilsKt.checkNotNullParam("getFilesDir(...)", externalStorageDirectory);
            } else {
                externalStorageDirectory = activity.getFilesDir();
                UtilsKt.checkNotNullParam("getFilesDir(...)", externalStorageDirectory);
            }
        }
        this.currentDir = externalStorageDirectory;
        File externalRoot = Environment.getExternalStorageDirectory();
        // An unreadable external root is dropped as a root, so only the internal files directory
        // limits upward browsing in that case.
        File readableRoot = (externalRoot == null || !externalRoot.canRead()) ? null : externalRoot;

        File[] candidates = new File[]{readableRoot, activity.getFilesDir()};
        // The null external root is filtered out and distinct keeps one copy if both candidates
        // are the same file.
        this.rootDirs = CollectionUtils.distinct(UtilsKt.filterNotNullArgs(candidates));

        // An empty list gives the adapter zero rows until the first listing.
        this.items = EmptyList.INSTANCE;
    }

    /**
     * Replaces items with the listing of dir and refreshes the path label, the rows and the empty
     * label; show() must have run first.
     */
    public final void navigateTo(File dir) {
        Iterable entries = EmptyList.INSTANCE;
        this.currentDir = dir;
        TextView textView = this.pathLabel;
        if (textView == null) {
            UtilsKt.throwUninitialized("pathLabel");
            throw null;
        }
        textView.setText(dir.getAbsolutePath());
        // listFiles returns null for an unreadable or missing directory and may throw
        // SecurityException; both leave entries empty, so at most the up entry appears.
        try {
            File[] listFiles = dir.listFiles();
            if (listFiles != null) {
                entries = ArrayUtils.asList(listFiles);
            }
        } catch (SecurityException unused) {
            entries = EmptyList.INSTANCE;
        }
        Iterable files = entries;
        // Hidden entries (leading dot) are skipped.
        ArrayList visible = new ArrayList();
        for (Object entry : files) {
            String name = ((File) entry).getName();
            UtilsKt.checkNotNullParam("getName(...)", name);
            if (!StringUtils3.startsWith(name, ".", false)) {
                visible.add(entry);
            }
        }
        ArrayList dirs = new ArrayList();
        for (Object entry : visible) {
            if (((File) entry).isDirectory()) {
                dirs.add(entry);
            }
        }
        Iterable sortedDirs = CollectionUtils.sortedWith(dirs, new KeyComparator2(17));

        ArrayList newItems = new ArrayList();
        List roots = this.rootDirs;
        File curCanon;
        // Canonical forms are compared so that a root reached through a symlink or a relative path
        // still counts as that root; if canonicalization throws, the raw file is compared instead.
        try {
            curCanon = dir.getCanonicalFile();
        } catch (Exception unused2) {
            curCanon = dir;
        }
        boolean atRoot = false;
        if (!roots.isEmpty()) {
            for (Object root : roots) {
                File rootCanon = (File) root;
                try {
                    rootCanon = rootCanon.getCanonicalFile();
                } catch (Exception unused3) {
                }
                if (UtilsKt.areEqual(curCanon, rootCanon)) {
                    atRoot = true;
                    break;
                }
            }
        }
        // No up entry at a root, or when getParentFile is null, as for "/".
        if (!atRoot) {
            File parentFile = dir.getParentFile();
            if (parentFile != null) {
                newItems.add(new UpDir(parentFile));
            }
        }
        for (File dirFile : (Iterable<File>) sortedDirs) {
            UtilsKt.checkNotNull(dirFile);
            newItems.add(new DirEntry(dirFile));
        }

        ArrayList filesOnly = new ArrayList();
        for (Object entry : visible) {
            if (((File) entry).isFile()) {
                filesOnly.add(entry);
            }
        }

        ArrayList allowed = new ArrayList();
        for (Object entry : filesOnly) {
            File f = (File) entry;
            UtilsKt.checkNotNull(f);
            String name = f.getName();
            UtilsKt.checkNotNullParam("getName(...)", name);
            // Example: "Clip.Tar.MKV" gives "MKV", lowered to "mkv"; "README" has no dot and gives
            // "".
            String ext = StringUtils2.substringAfterLast(name, '.', "");
            // Locale.ROOT keeps the lowering the same on every device locale, so a Turkish locale
            // doesn't turn "I" into a dotless i and miss a match.
            String lower = ext.toLowerCase(Locale.ROOT);
            UtilsKt.checkNotNullParam("toLowerCase(...)", lower);
            if (allowedExtensions.contains(lower)) {
                allowed.add(entry);
            }
        }

        for (File allowedFile : (List<File>) CollectionUtils.sortedWith(allowed, new KeyComparator2(18))) {
            UtilsKt.checkNotNull(allowedFile);
            newItems.add(new FileItem(allowedFile));
        }
        // The whole list is replaced, so notifyDataSetChanged rebinds every row instead of
        // diffing.
        this.items = newItems;
        RecyclerView.Adapter observableAdapter = this.adapter;
        if (observableAdapter == null) {
            UtilsKt.throwUninitialized("adapter");
            throw null;
        }
        observableAdapter.notifyDataSetChanged();
        View view = this.emptyLabel;
        if (view == null) {
            UtilsKt.throwUninitialized("emptyLabel");
            throw null;
        }
        // 0 is View.VISIBLE and 8 is View.GONE. The label shows only when there are no items at
        // all, so an up entry alone keeps it hidden.
        view.setVisibility(((List) this.items).isEmpty() ? 0 : 8);
        RecyclerView recyclerView = this.fileList;
        if (recyclerView != null) {
            // Runs after the list has laid out the new rows.
            recyclerView.post(new FilePickerRunnable(this, 1));
        } else {
            UtilsKt.throwUninitialized("rv");
            throw null;
        }
    }

    /**
     * Each call while no dialog is showing builds a fresh view tree and reassigns pathLabel,
     * fileList, adapter, emptyLabel and dialog.
     */
    public final void show() {
        OverlayDismisser dialog = this.dialog;
        if (dialog == null || !dialog.isShowing()) {
            float fontScale = (float) AppPrefs.appFontScale();
            Activity activity = this.activity;
            float scale = this.scale;

            // 루트 레이아웃
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setClickable(true);

            GradientDrawable bg = new GradientDrawable();
            // -1 is opaque white in ARGB.
            int bgColor = AppPrefs.isLightTheme() ? -1 : 0xff2a2a2a;
            bg.setColor(bgColor);
            bg.setCornerRadius(14 * scale);
            bg.setStroke((int)(1 * scale), AppPrefs.isLightTheme() ? 0x1f000000 : 0x33ffffff);
            root.setBackground(bg);

            int pad = (int)(16 * scale);
            root.setPadding(pad, (int)(14 * scale), pad, (int)(14 * scale));

            // 타이틀
            TextView title = new TextView(activity);
            String titleStr = (mode == PickMode.PICK_DIR)
                    ? activity.getString(R.string.file_picker_title_save)
                    : activity.getString(R.string.file_picker_title_open);
            title.setText(titleStr);
            title.setTextColor(AppPrefs.isLightTheme() ? 0xde000000 : 0xf5ffffff);
            ViewUtils.setTextSizeSp(20.0f * fontScale, title);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(title);

            // 현재 경로
            TextView pathTextView = new TextView(activity);
            pathTextView.setTextColor(AppPrefs.isLightTheme() ? 0x99000000 : 0xc9ffffff);
            ViewUtils.setTextSizeSp(14.0f * fontScale, pathTextView);
            pathTextView.setPadding(0, (int)(4 * scale), 0, (int)(8 * scale));
            pathTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            pathTextView.setMaxLines(1);
            this.pathLabel = pathTextView;
            root.addView(pathTextView);

            // 파일 목록 RecyclerView
            RecyclerView rv = new RecyclerView(activity, null);
            // Orientation 1 is vertical, and false means the list is not reversed.
            rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), 1, false));
            rv.setHasFixedSize(false);
            this.fileList = rv;

            MultiTypeAdapter createAdapter = new MultiTypeAdapter(1, this);

            this.adapter = createAdapter;
            RecyclerView adapterHost = this.fileList;
            if (adapterHost != null) {
                adapterHost.setAdapter(createAdapter);
                RecyclerView listView = this.fileList;
                if (listView == null) {
                    UtilsKt.throwUninitialized("rv");
                    throw null;
                }
                // Fixed size in 960-width units; at scale 2.0 the list is 1040 by 760 px.
                root.addView(listView, new LinearLayout.LayoutParams((int)(520 * scale), (int)(380 * scale)));
                TextView textView = new TextView(activity);
                textView.setText(activity.getString(R.string.file_picker_empty));
                textView.setTextColor(AppPrefs.isLightTheme() ? 0x73000000 : 0xadffffff);
                ViewUtils.setTextSizeSp(18.0f * fontScale, textView);
                textView.setGravity(Gravity.CENTER);
                textView.setVisibility(View.GONE);
                textView.setPadding(0, pad, 0, pad);
                this.emptyLabel = textView;
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                root.addView(textView, new LinearLayout.LayoutParams(-1, -2));
                if (this.mode == PickMode.PICK_DIR) {
                    String string = activity.getString(R.string.file_picker_save_here);
                    UtilsKt.checkNotNullParam("getString(...)", string);
                    CacheCleanupAction cacheCleanupAction = new CacheCleanupAction(this, 0);
                    // In the light theme the button's focus color is a darkened theme color.
                    int themeColor = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
                    double videoCardThemeAlpha = AppPrefs.isLightTheme() ? 0.88
                            : AppPrefs.videoCardThemeAlpha();
                    double maxAlpha = 255;
                    // Converts the 0 to 1 alpha to 0 to 255. In the light theme, 0.88 * 255 = 224.4,
                    // truncated to 224.
                    int themeAlpha = (int) (videoCardThemeAlpha * maxAlpha);
                    TextView createTextButton = DrawableUtils.createTextButton(activity, string);
                    ViewUtils.setTextSizeSp(
                            (float) UiHelper.setTextColorAndGetScaledSize(createTextButton,
                                    AppPrefs.isLightTheme() ? 0xde000000 : 0xf5ffffff, 18.0),
                            createTextButton);
                    int horizontalPad = (int) (18 * scale);
                    int verticalPad = (int) (8 * scale);
                    createTextButton.setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad);
                    ViewUtils.setFocusableStyle(createTextButton);
                    createTextButton.setClickable(true);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(AppPrefs.isLightTheme() ? -1184016 : -14737633);
                    gradientDrawable.setCornerRadius(8 * scale);
                    createTextButton.setBackground(gradientDrawable);
                    createTextButton.setOnFocusChangeListener(new FocusBorderListener(createTextButton, themeAlpha, themeColor, this));
                    MediaUtils.setupTouchListener(createTextButton, null, null, new ActionDispatcher4(7, cacheCleanupAction));
                    LinearLayout linearLayout = new LinearLayout(activity);
                    // Orientation 0 is horizontal, and 8388613 is Gravity.END, which puts the save
                    // button at the trailing edge.
                    linearLayout.setOrientation(0);
                    linearLayout.setGravity(8388613);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    layoutParams.topMargin = (int) (10 * scale);
                    linearLayout.setLayoutParams(layoutParams);
                    linearLayout.addView(createTextButton);
                    root.addView(linearLayout);
                }
                LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                // The overlay's dismiss action is a CacheCleanupAction bound to this dialog; the
                // current focus is passed along with it.
                OverlayDismisser showOverlay = MediaHelper2.showOverlay(activity, root, null, 0.0f, false,
                        activity.getCurrentFocus(), new CacheCleanupAction(this, 1), null, 316);
                this.dialog = showOverlay;
                // Runs only after every view field and dialog are assigned, which navigateTo
                // requires; it reopens at currentDir.
                navigateTo(currentDir);
                View view = showOverlay.target;
                if (view != null) {
                    // Deferred until the overlay's target view has been attached and laid out.
                    view.post(new FilePickerRunnable(this, 0));
                }
            } else {
                UtilsKt.throwUninitialized("rv");
                throw null;
            }
        }
    }


}
