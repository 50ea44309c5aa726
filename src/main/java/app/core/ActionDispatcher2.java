/*
 * Runs one of many small UI and settings callbacks behind a single ValueTransform. The case id
 * fixed at construction picks a branch of invoke, and the two captured objects supply that
 * branch's context, such as a list and a layout or a dialog and a clicked item. The branches serve
 * search results, chapter and comment input, file picking, home tab filters, a screenshot gallery,
 * offline downloads, key bindings, gamepad overrides and settings. Each call casts both captures
 * and the argument to the types its branch expects. Most branches return MediaHelper.UNIT; case 0
 * returns a built card view and case 16 a text label.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.OfflineDownloadService;
import com.elvetix.bt.PgcDetailActivity;
import com.elvetix.bt.R;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class holds no state beyond the three final fields set at construction, so one instance
 * always runs the same branch with the same captures. A case id with no matching branch falls to
 * the default, which treats the captures as a transform and a list.
 */
public final class ActionDispatcher2 implements ValueTransform {
    /**
     * Chooses the branch of invoke; ids 0 to 28 have their own branches and any other value
     * reaches the default branch.
     */
    public final int caseId;
    /**
     * Context object for the chosen branch; its real type differs per case (a list, an adapter, an
     * activity, an int array and so on) and is only checked by the cast inside invoke.
     */
    public final Object firstCapture;
    /**
     * Second context object, cast per branch like firstCapture; for case 13 it is the listener
     * told about new set entries.
     */
    public final Object secondCapture;

    /**
     * Builds a case-13 dispatcher directly from its two captures: the set that collects entries
     * and the listener notified when the set grows.
     */
    public ActionDispatcher2(NativePlayerActivity nativePlayerActivity, LinkedHashSet linkedHashSet, LoadCompletion changeListener) {
        // Pinned to 13 so that invoke trims the incoming string and adds it to linkedHashSet.
        this.caseId = 13;
        this.firstCapture = linkedHashSet;
        this.secondCapture = changeListener;
    }

    /**
     * General constructor: the caller picks the case id and must pass captures whose types match
     * the casts in that branch, or invoke fails with a ClassCastException when it is first called.
     */
    public ActionDispatcher2(Object obj, Object obj2, int i) {
        this.caseId = i;
        this.firstCapture = obj;
        this.secondCapture = obj2;
    }

    /** A focus listener's call (FocusEffectListener kind 6): the focus flag goes to invoke. */
    public final void onFocusChanged(boolean hasFocus) {
        // Boxes the flag because invoke takes an Object; only a branch that casts the argument to
        // Boolean, such as case 22, can take this call.
        invoke(Boolean.valueOf(hasFocus));
    }

    /**
     * Runs the branch chosen by caseId on the argument. The argument's type depends on the branch:
     * a View for click handlers, an Integer index for list pickers, a String token, a File, a
     * Boolean focus flag, a picker entry or a list.
     */
    @Override
    public final Object invoke(Object obj) {
        // Every branch runs inside this try, so any Throwable, including a checked JSONException
        // from case 10, reaches the caller unchanged rather than wrapped.
        try {
            switch (this.caseId) {
                case 0:
                    // Case 0 builds one search result card for the Integer position passed in,
                    // taking the item at that index from the captured list.
                    ArrayList arrayList = (ArrayList) this.firstCapture;
                    SearchResultLayout searchResultLayout = (SearchResultLayout) this.secondCapture;
                    // An index outside the list throws IndexOutOfBoundsException here, before any
                    // view is made.
                    VideoItem videoItem = (VideoItem) arrayList.get(((Integer) obj).intValue());
                    Context context = searchResultLayout.getContext();
                    UtilsKt.checkNotNullExpressionValue("getContext(...)", context);
                    // The card is created with the layout's own context so it matches the screen
                    // that hosts it.
                    VideoCardView videoCardView = new VideoCardView(context, false);
                    ViewUtils.styleCard(videoCardView);
                    // The layout's current highlight keyword is passed in so the card can mark
                    // matching text.
                    videoCardView.bind(videoItem, searchResultLayout.highlightKeyword);
                    // Focus, click and long-click handlers are attached after bind so each one
                    // sees the card already filled with this item.
                    videoCardView.setOnFocusChangeListener(new FocusDispatcher(2, videoCardView));
                    videoCardView.setOnClickListener(new NavClickListener(searchResultLayout, videoItem, 2));
                    videoCardView.setOnLongClickListener(new LongClickDispatcher(searchResultLayout, videoItem, videoCardView, 1));
                    return videoCardView;
                case 1:
                    // Case 1 is a click handler that ignores the clicked view apart from its null
                    // check.
                    Flag filterSet = (Flag) this.firstCapture;
                    ValueHolder valueHolder = (ValueHolder) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // The overlay's button acts once: the first press dismisses the host overlay.
                    ActionDispatcher.dismissOnce(filterSet, valueHolder);
                    return MediaHelper.UNIT;
                case 2:
                    // Case 2 switches the chapter adapter into mode 1, rebuilds its items, then
                    // rewrites the captured label so the text matches the new mode.
                    ChapterAdapter chapterAdapter = (ChapterAdapter) this.firstCapture;
                    TextView textView = (TextView) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    chapterAdapter.mode = 1;
                    chapterAdapter.refreshItems();
                    chapterAdapter.bindLabel(textView);
                    return MediaHelper.UNIT;
                case 3:
                    ChapterAdapter chapterAdapter2 = (ChapterAdapter) this.firstCapture;
                    EditText editText = (EditText) this.secondCapture;
                    // Case 3 inserts the token into the edit field at its selection, replacing any
                    // selected text, and puts the cursor right after the insert.
                    String str = (String) obj;
                    UtilsKt.checkParameterIsNotNull("token", str);
                    chapterAdapter2.getClass();
                    // A null Editable skips the whole insert and the call still returns UNIT.
                    Editable text = editText.getText();
                    if (text != null) {
                        int selectionStart = editText.getSelectionStart();
                        // A negative selection start means no cursor; it becomes null so the
                        // insert falls back to the end of the text.
                        Integer startOrNull = selectionStart;
                        if (selectionStart < 0) {
                            startOrNull = null;
                        }
                        // Example: text "abc" with no selection gives start 3, so the token is
                        // appended.
                        int intValue = startOrNull != null ? startOrNull.intValue() : text.length();
                        int selectionEnd = editText.getSelectionEnd();
                        Integer endOrNull = selectionEnd;
                        if (selectionEnd < 0) {
                            endOrNull = null;
                        }
                        // A missing end reuses the start, which makes a plain insert with nothing
                        // replaced.
                        int endValue = endOrNull != null ? endOrNull.intValue() : intValue;
                        int length = text.length();
                        // Taking min and max of start and end copes with a selection dragged
                        // backwards, such as start 3 and end 1, and clamps both into the current
                        // text length.
                        int coerceInInt = UtilsKt.coerceInInt(Math.min(intValue, endValue), 0, length);
                        // Example: "abcd" with selection 1 to 3 and token "xy" becomes "axyd".
                        text.replace(coerceInInt, UtilsKt.coerceInInt(Math.max(intValue, endValue), coerceInInt, text.length()), str);
                        // New cursor = insert start + token length, e.g. 1 + 2 = 3 in the example
                        // above, clamped to the text length so setSelection never goes past the
                        // end.
                        int length2 = str.length() + coerceInInt;
                        int length3 = text.length();
                        if (length2 > length3) {
                            length2 = length3;
                        }
                        editText.setSelection(length2);
                    }
                    return MediaHelper.UNIT;
                case 4:
                    // Case 4 flips the folder's private flag and relabels the captured text view.
                    SearchController searchController = (SearchController) this.firstCapture;
                    TextView textView2 = (TextView) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // z keeps the old value, so !z is the new state: if it was public, the label
                    // now reads private, and the other way round.
                    boolean z = searchController.isPrivate;
                    searchController.isPrivate = !z;
                    // source is cast to Activity only to read the string resource.
                    textView2.setText(((Activity) searchController.source).getString(!z ? R.string.fav_folder_privacy_private : R.string.fav_folder_privacy_public));
                    return MediaHelper.UNIT;
                case 5:
                    // Case 5 opens the given file, passes the stream, its file name and a null
                    // third argument to the captured three-argument function, and reports the
                    // result to the captured callback.
                    ValueTransform valueTransform = (ValueTransform) this.firstCapture;
                    TripleFunction tripleFunction = (TripleFunction) this.secondCapture;
                    File file = (File) obj;
                    UtilsKt.checkParameterIsNotNull("file", file);
                    Object fileResult;
                    try {
                        // The stream is opened inside the outer try, so a missing or unreadable
                        // file also ends in the null callback below.
                        FileInputStream fileInputStream = new FileInputStream(file);
                        Object obj2;
                        try {
                            String name = file.getName();
                            UtilsKt.checkNotNullExpressionValue("getName(...)", name);
                            // Whatever the function returns is kept and delivered only after the
                            // stream has been closed.
                            obj2 = tripleFunction.apply(fileInputStream, name, null);
                        } catch (Throwable th) {
                            // Close the stream while keeping the original failure
                            Closer.closeFinally(fileInputStream, th);
                            throw th;
                        }
                        // The close sits inside the outer try as well, so a close failure makes
                        // the callback get null instead of the result.
                        fileInputStream.close();
                        fileResult = obj2;
                    } catch (Throwable unused) {
                        valueTransform.invoke(null);
                        return MediaHelper.UNIT;
                    }
                    // This call sits outside the catch, so an exception thrown by the callback
                    // itself propagates rather than causing a second call with null.
                    valueTransform.invoke(fileResult);
                    return MediaHelper.UNIT;
                case 6:
                    // Case 6 handles a click on a file picker row: up-dir and directory rows
                    // navigate, file rows may finish the pick.
                    FilePickerDialog filePickerDialog = (FilePickerDialog) this.firstCapture;
                    PathItem pathItem = (PathItem) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // UpDir is tested first, so an UpDir row always navigates to its target.
                    if (pathItem instanceof UpDir) {
                        filePickerDialog.navigateTo(((UpDir) pathItem).target);
                    } else if (pathItem instanceof DirEntry) {
                        filePickerDialog.navigateTo(((DirEntry) pathItem).dir);
                    } else {
                        // Any path item that is none of the three known kinds throws
                        // ActionException.
                        if (!(pathItem instanceof FileItem)) {
                            throw new ActionException(1, false);
                        }
                        // Outside PICK_FILE mode a file click does nothing, so only directories
                        // can be opened there.
                        if (filePickerDialog.mode == PickMode.PICK_FILE) {
                            File file2 = ((FileItem) pathItem).file;
                            // The dialog is dismissed before the callback, so the callback runs
                            // with the picker already closed; a null dialog just skips the
                            // dismiss.
                            OverlayDismisser overlayDismisser2 = filePickerDialog.dialog;
                            if (overlayDismisser2 != null) {
                                overlayDismisser2.dismiss(true);
                            }
                            filePickerDialog.callback.invoke(file2);
                        }
                    }
                    return MediaHelper.UNIT;
                case 7:
                    // Case 7 runs the captured action only when the captured view is enabled, so a
                    // greyed-out control ignores clicks.
                    View view = (TextView) this.firstCapture;
                    ItemSource itemSource = (ItemSource) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    if (view.isEnabled()) {
                        itemSource.invoke();
                    }
                    return MediaHelper.UNIT;
                case 8:
                    // Case 8 closes the host overlay and then hands the chosen video to the
                    // captured consumer.
                    ValueHolder valueHolder2 = (ValueHolder) this.firstCapture;
                    // The second capture is the consumer the picked video goes to (VideoSink, a holder of
                    // it, existed nowhere).
                    Mapper2 videoSink = (Mapper2) this.secondCapture;
                    VideoItem videoItem2 = (VideoItem) obj;
                    UtilsKt.checkParameterIsNotNull("video", videoItem2);
                    // The holder must already contain the host overlay; an empty holder throws
                    // through throwUninitialized and the video is never delivered.
                    Object obj4 = valueHolder2.value;
                    if (obj4 == null) {
                        UtilsKt.throwUninitialized("host");
                        throw null;
                    }
                    OverlayDismisser overlayDismisser3 = (OverlayDismisser) obj4;
                    // The overlay is dismissed before apply so the consumer runs once the picker
                    // is gone.
                    overlayDismisser3.dismiss(true);
                    videoSink.apply(videoItem2);
                    return MediaHelper.UNIT;
                case 9:
                    // Case 9 does no work on the calling thread: it posts a task built from the
                    // holder, the view and the Integer argument to the view's UI handler.
                    HistoryView historyView = (HistoryView) this.firstCapture;
                    ValueHolder valueHolder3 = (ValueHolder) this.secondCapture;
                    historyView.uiHandler.post(new TaskRunner2(valueHolder3, historyView, ((Integer) obj).intValue(), 3));
                    return MediaHelper.UNIT;
                case 10:
                    // Case 10 applies a weekly series choice on the home tab and reloads the
                    // current tab in the background.
                    HomeTabView homeTabView = (HomeTabView) this.firstCapture;
                    JSONArray jSONArray = (JSONArray) this.secondCapture;
                    PickerEntry pickerEntry = (PickerEntry) obj;
                    UtilsKt.checkParameterIsNotNull("entry", pickerEntry);
                    // Choosing the series that is already shown does nothing, which avoids a
                    // needless reload.
                    if (pickerEntry.id != homeTabView.weeklySeriesNumber) {
                        // Label and subtitle start from the picker entry and are replaced only if
                        // the JSON list has an object whose "number" equals the entry id.
                        String str2 = pickerEntry.label;
                        String str3 = pickerEntry.sub;
                        int length4 = jSONArray.length();
                        int i4 = 0;
                        while (true) {
                            if (i4 >= length4) {
                                break;
                            }
                            JSONObject jSONObject = jSONArray.getJSONObject(i4);
                            // The first matching object wins; a missing "name" or "subject" keeps
                            // the entry's own text through the optString fallback.
                            if (jSONObject.optInt("number") == pickerEntry.id) {
                                str2 = jSONObject.optString("name", str2);
                                UtilsKt.checkNotNullExpressionValue("optString(...)", str2);
                                str3 = jSONObject.optString("subject", str3);
                                UtilsKt.checkNotNullExpressionValue("optString(...)", str3);
                                break;
                            }
                            i4++;
                        }
                        // Series number, name and subject are stored before updateSubtitle so the
                        // subtitle reads the new values.
                        homeTabView.weeklySeriesNumber = pickerEntry.id;
                        homeTabView.weeklyName = str2;
                        homeTabView.weeklySubject = str3;
                        homeTabView.updateSubtitle();
                        // Dropping the cached page and clearing the adapter keeps old series
                        // videos from showing while the new list loads.
                        homeTabView.videoCache.remove(Integer.valueOf(homeTabView.currentIndex));
                        SelectionAdapter videoCardAdapter = homeTabView.videoAdapter;
                        EmptyList emptyList = EmptyList.INSTANCE;
                        videoCardAdapter.replaceItems(emptyList);
                        // loading is set and the loading bar shown before the thread starts, so
                        // the spinner is visible for the whole fetch.
                        homeTabView.loading = true;
                        // The generation is bumped before the thread starts, so the loader
                        // receives a value that differs from any earlier load's.
                        homeTabView.loadGeneration++;
                        long j = homeTabView.loadGeneration;
                        homeTabView.loadingBar.setVisibility(View.VISIBLE);
                        // The loader gets the series id, the view, this generation and the current
                        // tab index, all read at click time.
                        new Thread(new PostListLoader(pickerEntry.id, homeTabView, j, homeTabView.currentIndex)).start();
                    }
                    return MediaHelper.UNIT;
                case 11:
                    HashMap hashMap = (HashMap) this.firstCapture;
                    // Case 11 applies a music list choice: the map gives the chart type for each
                    // list id.
                    HomeTabView homeTabView2 = (HomeTabView) this.secondCapture;
                    PickerEntry pickerEntry2 = (PickerEntry) obj;
                    UtilsKt.checkParameterIsNotNull("entry", pickerEntry2);
                    int i5 = pickerEntry2.id;
                    // The int id is autoboxed for the lookup; an id missing from the map keeps the
                    // current chart type.
                    Integer num = (Integer) hashMap.get(i5);
                    int intValue2 = num != null ? num.intValue() : homeTabView2.musicChartType;
                    String str4 = pickerEntry2.label;
                    // A reload happens only if the chart type or the list id changed; re-picking
                    // the same entry does nothing.
                    if (intValue2 != homeTabView2.musicChartType || i5 != homeTabView2.musicListId) {
                        homeTabView2.musicChartType = intValue2;
                        homeTabView2.musicListId = i5;
                        // The new period label is set and the prefs saved before the subtitle
                        // update, so all three agree.
                        homeTabView2.setMusicPeriodLabel(str4);
                        homeTabView2.saveMusicPrefs();
                        homeTabView2.updateSubtitle();
                        // The page cache, the seen-aid set for this tab and the adapter are all
                        // cleared before reloadTab, so the reload starts from an empty list.
                        homeTabView2.videoCache.remove(Integer.valueOf(homeTabView2.currentIndex));
                        homeTabView2.clearSeenAids(homeTabView2.currentIndex);
                        SelectionAdapter videoCardAdapter2 = homeTabView2.videoAdapter;
                        EmptyList emptyList2 = EmptyList.INSTANCE;
                        videoCardAdapter2.replaceItems(emptyList2);
                        homeTabView2.reloadTab(homeTabView2.currentIndex);
                    }
                    return MediaHelper.UNIT;
                case 12:
                    // Case 12 handles a click on a local favourite node: a node with a screenshot
                    // opens the gallery, and one without opens the player at its saved spot.
                    TabListBuilder tabListBuilder = (TabListBuilder) this.firstCapture;
                    LocalFavNode localFavNode = (LocalFavNode) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    Activity activity = tabListBuilder.activity;
                    String str5 = localFavNode.screenshotRel;
                    long j2 = localFavNode.positionMs;
                    long j3 = localFavNode.cid;
                    // A non-empty relative screenshot path picks the gallery branch.
                    if (str5.length() > 0) {
                        // The builder is marked not ready and its own overlay dismissed before the
                        // gallery opens on top.
                        tabListBuilder.ready = false;
                        OverlayDismisser overlayDismisser4 = tabListBuilder.adapter;
                        if (overlayDismisser4 != null) {
                            overlayDismisser4.dismiss(true);
                        }
                        // Only nodes that have a screenshot go into the gallery, sorted with the
                        // comparator built from key 26.
                        ArrayList arrayList2 = tabListBuilder.items;
                        ArrayList arrayList3 = new ArrayList();
                        int size = arrayList2.size();
                        int i6 = 0;
                        while (i6 < size) {
                            Object obj5 = arrayList2.get(i6);
                            i6++;
                            if (((LocalFavNode) obj5).screenshotRel.length() > 0) {
                                arrayList3.add(obj5);
                            }
                        }
                        List sortedWith = CollectionUtils.sortedWith(arrayList3, new KeyComparator2(26));
                        // Linear search for the clicked node by both cid and position, since one
                        // cid can hold several saved positions.
                        Iterator it = sortedWith.iterator();
                        int i8 = 0;
                        int m;
                        while (true) {
                            if (!it.hasNext()) {
                                m = -1;
                                break;
                            }
                            LocalFavNode localFavNode2 = (LocalFavNode) it.next();
                            if (localFavNode2.cid != j3 || localFavNode2.positionMs != j2) {
                                i8++;
                            } else {
                                m = i8;
                                break;
                            }
                        }
                        // If the node is not found, the gallery opens at the first picture instead
                        // of failing.
                        int i9 = m >= 0 ? m : 0;
                        // An empty screenshot list shows nothing; the builder stays dismissed.
                        if (!sortedWith.isEmpty()) {
                            Activity activity2 = tabListBuilder.ownerActivity;
                            View view2 = tabListBuilder.test;
                            GalleryPager galleryPager = new GalleryPager(activity2, sortedWith, i9, view2);
                            if (!sortedWith.isEmpty()) {
                                // The pager is 85% of the display each way; e.g. 1920x1080 gives
                                // 1632x918 px, and these sizes are also stored as the pager's
                                // image load size.
                                DisplayMetrics displayMetrics = activity2.getResources().getDisplayMetrics();
                                int i10 = (int) (displayMetrics.widthPixels * 0.85f);
                                int i11 = (int) (displayMetrics.heightPixels * 0.85f);
                                galleryPager.glideWidth = i10;
                                galleryPager.glideHeight = i11;
                                KeyFrameLayout keyFrameLayout = new KeyFrameLayout(galleryPager, activity2, 1);
                                keyFrameLayout.setClickable(true);
                                keyFrameLayout.setFocusable(true);
                                keyFrameLayout.setFocusableInTouchMode(true);
                                // Taps and swipes on the frame go through a gesture detector to
                                // the pager, so touch input and key input drive the same pager.
                                keyFrameLayout.setOnTouchListener(new TouchHandler(2, new GestureDetector(activity2, new GestureListener(3, galleryPager))));
                                ImageView imageView = new ImageView(activity2);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageView.setBackgroundColor(-16777216);
                                keyFrameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                                // The screen width must already be set in AppContextHolder; if it
                                // is zero or less, building the gallery throws
                                // IllegalStateException.
                                int i12 = AppContextHolder.screenWidthPx;
                                if (i12 <= 0) {
                                    throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
                                }
                                // f2 scales pixel sizes by screen width over 960; e.g. width 1920
                                // gives f2 = 2, so the counter padding becomes 16 px by 8 px and
                                // the bottom margin 24 px.
                                float f2 = i12 / 960.0f;
                                TextView textView3 = new TextView(activity2);
                                textView3.setTextColor(-1);
                                // The counter text is 16 sp times the app font scale, so it
                                // follows the user's font setting.
                                ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 16.0), textView3);
                                textView3.setTypeface(Typeface.DEFAULT_BOLD);
                                int i14 = (int) (8 * f2);
                                int i15 = (int) (4 * f2);
                                GradientDrawable gradientDrawable = DrawableUtils.paddedBackground(textView3, i14, i15, i14, i15);
                                // The rounded fill uses radius 6 scaled by f2 on the padded
                                // background made just above.
                                DrawableUtils.setRoundedFill(6, f2, gradientDrawable, -1728053248);
                                textView3.setBackground(gradientDrawable);
                                galleryPager.imageView = imageView;
                                galleryPager.counterView = textView3;
                                // The overlay holds the frame at the computed size, takes view2 as
                                // an argument and gets a task wrapping the pager; the returned
                                // dismisser is kept in the pager as its popup.
                                OverlayDismisser showOverlay = MediaHelper2.showOverlay(activity2, keyFrameLayout, new FrameLayout.LayoutParams(i10, i11, 17), 0.0f, true, view2, new CallableTask(14, galleryPager), null, 296);
                                galleryPager.popup = showOverlay;
                                View overlayTarget = showOverlay.target;
                                // The overlay target is read only after showOverlay returns, and a
                                // null target skips this step.
                                if (overlayTarget != null) {
                                    overlayTarget.setFocusableInTouchMode(false);
                                }
                                OverlayDismisser overlayDismisser5 = galleryPager.popup;
                                if (overlayDismisser5 != null) {
                                    ViewGroup viewGroup = overlayDismisser5.target;
                                    if (viewGroup != null) {
                                        // The counter is added to the overlay container rather
                                        // than the frame, pinned with gravity 81 and a scaled
                                        // bottom margin.
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 81);
                                        layoutParams.bottomMargin = (int) (12 * f2);
                                        viewGroup.addView(textView3, layoutParams);
                                    }
                                }
                                // The posted task runs later on the frame's message queue, while
                                // refresh below runs at once.
                                keyFrameLayout.post(new UiTask3(25, keyFrameLayout));
                                galleryPager.refresh();
                            }
                        }
                    } else {
                        // Without a screenshot, the player opens on the builder's bvid at the
                        // saved position.
                        Intent intent = new Intent(activity, NativePlayerActivity.class);
                        intent.putExtra("bvid", tabListBuilder.bvid);
                        // cid is only added when positive, so a node with cid 0 sends just bvid
                        // and position.
                        if (j3 > 0L) {
                            intent.putExtra("cid", j3);
                        }
                        intent.putExtra("position_ms", j2);
                        activity.startActivity(intent);
                        // The builder's overlay is dismissed only after startActivity has been
                        // called.
                        OverlayDismisser overlayDismisser6 = tabListBuilder.adapter;
                        if (overlayDismisser6 != null) {
                            overlayDismisser6.dismiss(true);
                        }
                    }
                    return MediaHelper.UNIT;
                case 13:
                    // Case 13 trims the incoming string and adds it to the captured ordered set.
                    AbstractCollection abstractCollection = (LinkedHashSet) this.firstCapture;
                    LoadCompletion changeListener = (LoadCompletion) this.secondCapture;
                    String str6 = (String) obj;
                    // A null string becomes empty, so isValidEntry decides what happens to it like
                    // any other input.
                    String trim = str6 != null ? StringUtils2.trim(str6).toString() : null;
                    if (trim == null) {
                        trim = "";
                    }
                    // add returns false for a duplicate, so the listener fires only when the set
                    // really grew, and it fires once per new entry.
                    if (NativePlayerActivity.isValidEntry(trim) && abstractCollection.add(trim)) {
                        changeListener.onChanged();
                    }
                    return MediaHelper.UNIT;
                case 14:
                    StringBuilder sb = (StringBuilder) this.firstCapture;
                    TextView textView4 = (TextView) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // Case 14 is the backspace key of an on-screen keyboard: it edits the captured
                    // buffer and label through onBackspace.
                    MediaHelper.onBackspace(textView4, sb);
                    return MediaHelper.UNIT;
                case 15:
                    // Case 15 toggles one offline quality row: it pauses an active download,
                    // reports a finished one, or queues a new one.
                    OfflineCacheList offlineCacheList = (OfflineCacheList) this.firstCapture;
                    RowState rowState = (RowState) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // Rows that need VIP or are not ready ignore the click entirely.
                    if (!rowState.vipRequired && rowState.ready) {
                        DownloadEntry downloadEntry = rowState.entry;
                        if (downloadEntry != null) {
                            // The stored entry is re-read by id so the decision uses the latest
                            // state; if the store no longer has it, the row's copy is used.
                            downloadEntry = OfflineCache.findEntry(offlineCacheList.activity, downloadEntry.id);
                            if (downloadEntry == null) {
                                downloadEntry = rowState.entry;
                            }
                        }
                        // A queued or downloading entry takes the pause path.
                        if (downloadEntry != null && (downloadEntry.state.equals("queued") || downloadEntry.state.equals("downloading"))) {
                            // The id is added to the service's stop set first, then the stored
                            // state is set to "paused" only if it is still active when read again.
                            OfflineDownloadService.idsToStop.add(downloadEntry.id);
                            DownloadEntry findEntry = OfflineCache.findEntry(offlineCacheList.activity, downloadEntry.id);
                            if (findEntry != null && (findEntry.state.equals("queued") || findEntry.state.equals("downloading"))) {
                                OfflineCache.updateState(offlineCacheList.activity, findEntry, "paused", "");
                            }
                            OfflineDownloadService offlineDownloadService = OfflineDownloadService.instance;
                            // The live connection is cut only when the running service is busy
                            // with this very id, so other downloads continue.
                            if (offlineDownloadService != null && UtilsKt.areEqual(offlineDownloadService.currentId, downloadEntry.id)) {
                                HttpURLConnection httpURLConnection = offlineDownloadService.activeConnection;
                                if (httpURLConnection != null) {
                                    httpURLConnection.disconnect();
                                }
                            }
                            // The row shows the re-read entry, or the older copy if it has
                            // vanished, before its views are refreshed.
                            DownloadEntry findEntry2 = OfflineCache.findEntry(offlineCacheList.activity, downloadEntry.id);
                            rowState.entry = findEntry2 != null ? findEntry2 : downloadEntry;
                            offlineCacheList.refreshItemViews(rowState);
                        } else if (UtilsKt.areEqual(downloadEntry != null ? downloadEntry.state : null, "completed")) {
                            Toast.makeText(offlineCacheList.activity, R.string.offline_cache_already_done, Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other state, or no entry at all, queues a fresh download built
                            // from the list's fallback metadata and this row's quality choice.
                            Activity activity3 = offlineCacheList.activity;
                            String str7 = offlineCacheList.videoId;
                            long j4 = offlineCacheList.fallbackDuration;
                            long j5 = offlineCacheList.cid;
                            long j10 = offlineCacheList.updatedAt;
                            String str8 = offlineCacheList.fallbackTitle;
                            String str9 = offlineCacheList.fallbackCover;
                            String str10 = offlineCacheList.fallbackOwnerName;
                            String str11 = offlineCacheList.fallbackOwnerFace;
                            long j6 = offlineCacheList.fallbackSize;
                            int i19 = offlineCacheList.fallbackPageCount;
                            int i20 = rowState.qn;
                            String str12 = rowState.label;
                            String str13 = rowState.codec;
                            int i21 = rowState.audioQualityId;
                            long j7 = rowState.bytes;
                            // The final flag of the new entry needs both the list's enabled flag
                            // and a configured device capability.
                            boolean z2 = offlineCacheList.enabled && DeviceCapability.isConfigured();
                            UtilsKt.checkParameterIsNotNull("bvid", str7);
                            UtilsKt.checkParameterIsNotNull("title", str8);
                            UtilsKt.checkParameterIsNotNull("pic", str9);
                            UtilsKt.checkParameterIsNotNull("ownerName", str10);
                            UtilsKt.checkParameterIsNotNull("ownerFace", str11);
                            UtilsKt.checkParameterIsNotNull("qualityLabel", str12);
                            UtilsKt.checkParameterIsNotNull("codec", str13);
                            long currentTimeMillis = System.currentTimeMillis();
                            // The entry key comes from quality, audio quality, cid and bvid, so
                            // each quality of a video has its own record.
                            String buildQualityKey = OfflineCache.buildQualityKey(i20, i21, j5, str7);
                            DownloadEntry findEntry3 = OfflineCache.findEntry(activity3, buildQualityKey);
                            // Re-queuing an existing key keeps its downloaded bytes, creation time
                            // and remote base, so a paused download resumes instead of restarting;
                            // a new key starts at 0 bytes, now and an empty base.
                            long j8 = findEntry3 != null ? findEntry3.downloadedBytes : 0L;
                            long j9 = findEntry3 != null ? findEntry3.createdAtMs : currentTimeMillis;
                            String str14 = findEntry3 != null ? findEntry3.remoteBase : null;
                            if (str14 == null) {
                                str14 = "";
                            }
                            // The new entry is saved in state "queued" with its update time set to
                            // now, before the service is asked to start.
                            DownloadEntry downloadEntry2 = new DownloadEntry(buildQualityKey, str7, j4, j5, str8, str9, str10, str11, j6, i19, i20, str12, str13, i21, j7, j8, "queued", "", j9, currentTimeMillis, j10, true, "video.m4s", "audio.m4s", "offline.mpd", z2, str14);
                            // Saving first means the row and the service both read the new entry
                            // from the store.
                            OfflineCache.saveEntry(activity3, downloadEntry2);
                            rowState.entry = downloadEntry2;
                            offlineCacheList.refreshItemViews(rowState);
                            // The toast appears only when startDownload returns true; the entry
                            // stays saved and queued either way.
                            if (MediaHelper2.startDownload(offlineCacheList.activity, buildQualityKey)) {
                                Toast.makeText(offlineCacheList.activity, R.string.offline_cache_queued, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    return MediaHelper.UNIT;
                case 16:
                    // Case 16 formats the Integer index as "name=sizeKB" from the captured list
                    // and the tracker's lastFailure array.
                    List list = (List) this.firstCapture;
                    HedgedDownload sizeTracker = (HedgedDownload) this.secondCapture;
                    int intValue3 = ((Integer) obj).intValue();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(list.get(intValue3));
                    sb2.append('=');
                    // Integer division truncates: 5000 bytes gives 4KB and anything under 1024
                    // gives 0KB; the index must be valid for both the list and the array.
                    sb2.append(sizeTracker.lastFailure[intValue3] / 1024);
                    sb2.append("KB");
                    return sb2.toString();
                case 17:
                    // Case 17 checks the video argument for null but opens the captured episode,
                    // not the argument.
                    PgcDetailActivity pgcDetailActivity = (PgcDetailActivity) this.firstCapture;
                    PgcEpisode episodeItem = (PgcEpisode) this.secondCapture;
                    VideoItem videoItem3 = (VideoItem) obj;
                    UtilsKt.checkParameterIsNotNull("it", videoItem3);
                    pgcDetailActivity.openVideoDetail(episodeItem);
                    return MediaHelper.UNIT;
                case 18:
                    // Case 18 records a key binding for the given key code, then refreshes
                    // settings and forwards the code.
                    SettingsValueSupplier settingsValueSupplier = (SettingsValueSupplier) this.firstCapture;
                    ValueHolder valueHolder4 = (ValueHolder) this.secondCapture;
                    Integer num2 = (Integer) obj;
                    int intValue4 = num2.intValue();
                    // 9 is the value written for any binding key that is not yet present.
                    Integer valueOf2 = 9;
                    String bindingsKey = AppPrefs.customKeyBindingsKey;
                    Map intMapStrict = AppPrefs.getIntMap(bindingsKey);
                    LinkedHashMap linkedHashMap = new LinkedHashMap(intMapStrict);
                    // Two entries are touched: the bare key code as a string and the formatted key
                    // from keyBindingKey.
                    String valueOf = String.valueOf(intValue4);
                    String formatKey = AppPrefs.keyBindingKey(intValue4, true);
                    // Existing entries are left as they are, so repeating the call never
                    // overwrites a user's binding.
                    if (!linkedHashMap.containsKey(valueOf)) {
                        linkedHashMap.put(valueOf, valueOf2);
                    }
                    if (!linkedHashMap.containsKey(formatKey)) {
                        linkedHashMap.put(formatKey, valueOf2);
                    }
                    // The map is saved before the supplier runs, so anything it reads sees the new
                    // bindings.
                    AppPrefs.saveIntMap(bindingsKey, linkedHashMap);
                    // After the refresh, the transform held in valueHolder4 gets the original key
                    // code; that holder must already contain a ValueTransform.
                    settingsValueSupplier.invoke();
                    ((ValueTransform) valueHolder4.value).invoke(num2);
                    return MediaHelper.UNIT;
                case 19:
                    OverlayDismisser overlayDismisser7 = (OverlayDismisser) this.firstCapture;
                    MarkReadTask markReadTask = (MarkReadTask) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // Case 19 closes the overlay before running the task, so the task runs with
                    // the overlay gone.
                    overlayDismisser7.dismiss(true);
                    markReadTask.invoke();
                    return MediaHelper.UNIT;
                case 20:
                    CommentPanel commentPanel = (CommentPanel) this.firstCapture;
                    TextView textView5 = (TextView) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // Case 20 selects item 1, redraws the selection and opens the input popup
                    // anchored to the captured text view.
                    commentPanel.selectedIndex = 1;
                    commentPanel.refreshSelection();
                    commentPanel.showInputPopup(textView5);
                    return MediaHelper.UNIT;
                case 21:
                    CommentPanel commentPanel2 = (CommentPanel) this.firstCapture;
                    EditText editText2 = (EditText) this.secondCapture;
                    // Case 21 inserts a token into the comment field by the same selection,
                    // clamping and cursor rules as case 3.
                    String str15 = (String) obj;
                    UtilsKt.checkParameterIsNotNull("token", str15);
                    commentPanel2.getClass();
                    Editable text2 = editText2.getText();
                    if (text2 != null) {
                        int selectionStart2 = editText2.getSelectionStart();
                        Integer startOrNull2 = selectionStart2;
                        if (selectionStart2 < 0) {
                            startOrNull2 = null;
                        }
                        int intValue5 = startOrNull2 != null ? startOrNull2.intValue() : text2.length();
                        int selectionEnd2 = editText2.getSelectionEnd();
                        Integer endOrNull2 = selectionEnd2;
                        if (selectionEnd2 < 0) {
                            endOrNull2 = null;
                        }
                        int endValue2 = endOrNull2 != null ? endOrNull2.intValue() : intValue5;
                        int length6 = text2.length();
                        // As in case 3, a reversed or missing selection is ordered and clamped
                        // before replace.
                        int coerceInInt2 = UtilsKt.coerceInInt(Math.min(intValue5, endValue2), 0, length6);
                        text2.replace(coerceInInt2, UtilsKt.coerceInInt(Math.max(intValue5, endValue2), coerceInInt2, text2.length()), str15);
                        int length7 = str15.length() + coerceInInt2;
                        int length8 = text2.length();
                        if (length7 > length8) {
                            length7 = length8;
                        }
                        editText2.setSelection(length7);
                    }
                    return MediaHelper.UNIT;
                case 22:
                    LinearLayout linearLayout = (LinearLayout) this.firstCapture;
                    CommentPanel commentPanel3 = (CommentPanel) this.secondCapture;
                    // Case 22 is a focus handler: focus gives the row a rounded tinted background,
                    // and losing focus removes it.
                    boolean booleanValue = ((Boolean) obj).booleanValue();
                    GradientDrawable gradientDrawable3 = null;
                    if (booleanValue) {
                        GradientDrawable gradientDrawable4 = new GradientDrawable();
                        // The corner radius is 8 dp turned into pixels with the panel's density.
                        gradientDrawable4.setCornerRadius(8 * commentPanel3.density);
                        // Alpha is the factor times 255, truncated; e.g. a factor of 0.5 gives
                        // 127.
                        gradientDrawable4.setColor(CommentPanel.withAlpha(commentPanel3.accentColor, (int) (commentPanel3.alphaFactor * 255)));
                        gradientDrawable3 = gradientDrawable4;
                    }
                    // A null background is set on focus loss, which clears the highlight.
                    linearLayout.setBackground(gradientDrawable3);
                    return MediaHelper.UNIT;
                case 23:
                    LinkedHashMap linkedHashMap2 = (LinkedHashMap) this.firstCapture;
                    // Case 23 handles a sort menu pick: indexes inside the map pick a sort key,
                    // and the one index past the end toggles title-only search.
                    BlurContainer blurContainer = (BlurContainer) this.secondCapture;
                    Integer num3 = (Integer) obj;
                    int intValue6 = num3.intValue();
                    // Example: with three sort keys, indexes 0 to 2 pick a key and index 3 toggles
                    // the title-only flag.
                    if (intValue6 < linkedHashMap2.size()) {
                        Set keySet = linkedHashMap2.keySet();
                        UtilsKt.checkNotNullExpressionValue("<get-keys>(...)", keySet);
                        // A LinkedHashMap's key set is walked in insertion order, so an index
                        // means the same key as its position in the menu.
                        boolean isList = keySet instanceof List;
                        Object obj6;
                        findKey:
                        {
                            if (isList) {
                                obj6 = ((List) keySet).get(intValue6);
                            } else {
                                IndexFailure indexFailure = new IndexFailure(intValue6);
                                if (!isList) {
                                    if (intValue6 < 0) {
                                        indexFailure.fail(num3);
                                        throw null;
                                    }
                                    // The iterator walks keys until it reaches the requested
                                    // position; a negative index passes the size check above but
                                    // is rejected first.
                                    Iterator it3 = keySet.iterator();
                                    int position = 0;
                                    while (it3.hasNext()) {
                                        obj6 = it3.next();
                                        if (intValue6 == position) {
                                            break findKey;
                                        }
                                        position++;
                                    }
                                    indexFailure.fail(num3);
                                    throw null;
                                }
                                List list2 = (List) keySet;
                                if (intValue6 < 0 || intValue6 >= list2.size()) {
                                    indexFailure.fail(num3);
                                    throw null;
                                }
                                obj6 = list2.get(intValue6);
                            }
                        }
                        // The found key is the sort order string handed to selectSortOrder.
                        UtilsKt.checkNotNullExpressionValue("elementAt(...)", obj6);
                        blurContainer.selectSortOrder((String) obj6);
                    } else {
                        blurContainer.toggleTitleOnly();
                    }
                    return MediaHelper.UNIT;
                case 24:
                    // Case 24 deletes one query from search history, closes the dialog and
                    // refreshes the list.
                    String str17 = (String) this.firstCapture;
                    BlurContainer blurContainer2 = (BlurContainer) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    UtilsKt.checkParameterIsNotNull("query", str17);
                    // A missing history list is treated as empty; remove deletes only the first
                    // equal entry.
                    Collection stringList = AppPrefs.getStringList("search_history");
                    ArrayList arrayList5 = CollectionUtils.toArrayList(stringList == null ? EmptyList.INSTANCE : stringList);
                    arrayList5.remove(str17);
                    AppPrefs.saveStringList("search_history", arrayList5);
                    // The overlay dialog is dismissed with false, unlike the other branches here,
                    // which pass true.
                    OverlayDismisser overlayDismisser8 = blurContainer2.getOverlayDialog();
                    if (overlayDismisser8 != null) {
                        overlayDismisser8.dismiss(false);
                    }
                    blurContainer2.refreshHistoryList(false);
                    // Focus moves to the first remaining history item, or to the history toggle
                    // when none are left, so a key-driven user keeps a focused control.
                    if (!blurContainer2.getHistoryItems().isEmpty()) {
                        ((TextView) CollectionUtils.first(blurContainer2.getHistoryItems())).requestFocus();
                    } else {
                        blurContainer2.getHistoryToggle().requestFocus();
                    }
                    return MediaHelper.UNIT;
                case 25:
                    // Case 25 stores the gamepad mode chosen for one device from the Integer index
                    // into the captured mode list.
                    CandidateDevice candidateDevice = (CandidateDevice) this.firstCapture;
                    List list3 = (List) this.secondCapture;
                    int intValue7 = ((Integer) obj).intValue();
                    String str18 = candidateDevice.descriptor;
                    String str19 = (String) list3.get(intValue7);
                    UtilsKt.checkParameterIsNotNull("mode", str19);
                    Map stringMap = AppPrefs.getStringMap("gamepad_device_overrides");
                    LinkedHashMap linkedHashMap3 = new LinkedHashMap(stringMap);
                    // "auto" removes the override for this device and any other mode is stored
                    // under its descriptor.
                    if (str19.equals("auto")) {
                        linkedHashMap3.remove(str18);
                    } else {
                        linkedHashMap3.put(str18, str19);
                    }
                    AppPrefs.saveStringMap("gamepad_device_overrides", linkedHashMap3);
                    // The device cache is cleared so later lookups don't reuse entries computed
                    // before the override changed.
                    GamepadInput.gamepadDeviceCache.clear();
                    return MediaHelper.UNIT;
                case 26:
                    // Case 26 sets the image cache cap in MB from the option index.
                    int[] iArr = (int[]) this.firstCapture;
                    SettingsPanel2 settingsPanel2 = (SettingsPanel2) this.secondCapture;
                    int intValue8 = ((Integer) obj).intValue();
                    int capMb;
                    // An index out of range falls back to 40 MB.
                    if (intValue8 >= 0 && intValue8 < iArr.length) {
                        capMb = iArr[intValue8];
                    } else {
                        capMb = 40;
                    }
                    // The chosen value must also appear in imageCacheCapOptions, or 40 is stored
                    // instead; e.g. a value missing from that list saves 40.
                    AppPrefs.putIntPref("image_cache_cap_mb", ArrayUtils.containsValue(capMb, AppPrefs.imageCacheCapOptions) ? capMb : 40);
                    // The toast tells the user the new cap applies after a restart.
                    UiHelper.showToast(settingsPanel2, R.string.settings_other_cache_cap_restart, settingsPanel2.getContext(), 0);
                    return MediaHelper.UNIT;
                case 27:
                    // Case 27 saves a new sidebar order and rebuilds the sidebar.
                    FormSpec formSpec = (FormSpec) this.firstCapture;
                    SettingsPanel2 settingsPanel22 = (SettingsPanel2) this.secondCapture;
                    List list4 = (List) obj;
                    UtilsKt.checkParameterIsNotNull("newOrder", list4);
                    // The new order is copied so labels can be added without touching the caller's
                    // list.
                    ArrayList arrayList6 = CollectionUtils.toArrayList(list4);
                    // Any label the new order lacks is appended at the end, so a partial order
                    // never drops a section.
                    for (String str20 : formSpec.labels.keySet()) {
                        if (!arrayList6.contains(str20)) {
                            arrayList6.add(str20);
                        }
                    }
                    // The full list goes to the form's second formatter, which receives the order
                    // to store.
                    formSpec.secondaryFormatter.invoke(arrayList6);
                    Context context3 = settingsPanel22.getContext();
                    // The sidebar is rebuilt only when this panel sits in NativeMainActivity; any
                    // other host only gets the saved order.
                    if (!(context3 instanceof NativeMainActivity)) {
                        context3 = null;
                    }
                    NativeMainActivity nativeMainActivity = (NativeMainActivity) context3;
                    if (nativeMainActivity != null) {
                        nativeMainActivity.rebuildSidebar();
                    }
                    return MediaHelper.UNIT;
                case 28:
                    // Case 28 closes the host overlay, then passes an empty string to the captured
                    // pref writer.
                    ValueHolder valueHolder5 = (ValueHolder) this.firstCapture;
                    PrefWriter prefWriter = (PrefWriter) this.secondCapture;
                    UtilsKt.checkParameterIsNotNull("it", (View) obj);
                    // Like case 8, the holder must already contain the host or throwUninitialized
                    // throws.
                    Object obj7 = valueHolder5.value;
                    if (obj7 == null) {
                        UtilsKt.throwUninitialized("host");
                        throw null;
                    }
                    OverlayDismisser overlayDismisser9 = (OverlayDismisser) obj7;
                    overlayDismisser9.dismiss(true);
                    prefWriter.invoke("");
                    return MediaHelper.UNIT;
                default:
                    ((ValueTransform) this.firstCapture).invoke(((List) this.secondCapture).get(((Integer) obj).intValue()));
                    return MediaHelper.UNIT;
            }
        } catch (Throwable thrown) {
            // Declared as a throw for the compiler; sneakyThrow itself throws and never returns.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from JSON parsing) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original Throwable is thrown as it is, with no
        // wrapper.
        throw (T) thrown;
    }
}
