/*
 * Dispatches one of fifteen deferred jobs from a single Runnable, chosen in run() by taskId, with
 * target as the object acted on, payload as the result or data to deliver, and value as a request
 * id, generation counter or timestamp. Most branches first compare value with the target's current
 * request id or generation and drop a result that is out of date. Several branches build a
 * favourite-folder picker or a row of related-video cards from JSON or list data and hand it to
 * the owning activity. Others post follow-up work back to a handler, so a job can run off the main
 * handler and deliver its result there, and one keeps re-posting itself until its queue is empty.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;
import com.elvetix.bt.VideoDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Runs one of several deferred tasks, selected by taskId, on the given target and payload.
public final class PlayerTask7 implements Runnable {
	/**
	 * Object the selected branch casts and acts on; its type depends on taskId, such as an
	 * activity, a panel or a renderer event dispatcher, so a wrong pairing fails with
	 * ClassCastException inside run().
	 */
	public final Object target;
	/**
	 * Request id, generation, position or time passed along with the payload; most branches use it
	 * to tell a current result from a stale one.
	 */
	public final long value;
	/**
	 * Result or data delivered to the target, cast per branch; it may be null where a branch
	 * checks for that, such as the page in case 5 or the JSON in case 12.
	 */
	public final Object payload;
	/**
	 * Selects the branch in run(); ids 0 to 14 have their own case and every other id falls to the
	 * history-removal default.
	 */
	public final int taskId;

	/**
	 * Stores the same four fields as the next constructor; only the argument order differs, so
	 * callers can use whichever matches their data.
	 */
	public PlayerTask7(Object obj, long j, Object obj2, int task) {
	   this.taskId = task;
		this.target = obj;
		this.value = j;
		this.payload = obj2;
	}

	/**
	 * Same effect as the constructor above, with payload before the long value.
	 */
	public PlayerTask7(Object obj, Object obj2, long j, int task) {
	   this.taskId = task;
		this.target = obj;
		this.payload = obj2;
		this.value = j;
	}

	/**
	 * Fixes taskId at 11, the settings-panel branch, which uses this constructor to re-post itself
	 * with the same generation and queue.
	 */
	public PlayerTask7(long j, SettingsPanel2 settingsPanel2, java.util.ArrayDeque requestQueue) {
		this.taskId = 11;
		this.value = j;
		this.target = settingsPanel2;
		this.payload = requestQueue;
	}

	@Override
	public final void run() {
	  // Any Throwable from a branch, including JSONException from getJSONObject, goes through
	  // rethrow and reaches the caller unchanged rather than wrapped.
	  try {
	    switch (this.taskId) {
	        case 0: {
                InteractiveChoiceController interactive = (InteractiveChoiceController) this.target;
                EdgeInfoResult res = (EdgeInfoResult) this.payload;
                long reqId = this.value;
                // Results that arrive after the interactive controller has gone inactive are
                // dropped without any action.
                if (interactive.active) {
                    int code = res.code;
                    // A result code of -101 sends the edge loader to its fallback path instead of
                    // showing or logging anything.
                    if (code == -101) {
                        interactive.edgeLoader.fallback();
                    } else {
                        InteractiveEdgeInfo info = res.edgeInfo;
                        // Any other code without edge info is only logged with the request id and
                        // code; nothing is shown.
                        if (info == null) {
                            Log.w("InteractiveVideo", "Failed to load edge " + reqId + ", code=" + code);
                        } else {
                            interactive.showEdge(info);
                        }
                    }
                }
                break;
            }
	        case 1: {
                LivePlayerActivity livePlayerActivity = (LivePlayerActivity) this.target;
                long j = this.value;
                Exception exc = (Exception) this.payload;
                int i = LivePlayerActivity.DEFAULT_MODE;
                // isLoadCurrent(j) drops an error from a load the activity has since replaced, so
                // a late failure cannot hide the spinner of a newer load.
                if (livePlayerActivity.isLoadCurrent(j)) {
                    // The loading state is reset before the toast so the spinner and the room's
                    // switching flag are cleared even though no frame will arrive.
                    livePlayerActivity.awaitingFirstFrame = false;
                    View loadingSpinner = livePlayerActivity.loadingSpinner;
                    if (loadingSpinner != null) {
                        loadingSpinner.setVisibility(View.GONE);
                    }
                    RoomSession roomSession = livePlayerActivity.roomSession;
                    if (roomSession != null) {
                        roomSession.isSwitching = false;
                    }
                    // A null exception message becomes an empty string so the formatted
                    // load-failed text still has its argument.
                    String exceptionMessage = exc.getMessage();
                    if (exceptionMessage == null) {
                        exceptionMessage = "";
                    }
                    Toast.makeText(livePlayerActivity, livePlayerActivity.getString(R.string.live_player_load_failed, exceptionMessage), Toast.LENGTH_LONG).show();
                }
                break;
            }
	        case 2: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                JSONArray jSONArray = (JSONArray) this.payload;
                long j = this.value;
                // Cleared before any other check so the flag is reset on the empty path and on the
                // built picker alike.
                nativePlayerActivity.favoriteLoading = false;
                // A null or empty folder list only shows the empty-picker toast and builds no
                // popup.
                if (jSONArray == null || jSONArray.length() == 0) {
                    UiHelper.showActivityToast(nativePlayerActivity, R.string.favorite_picker_empty, nativePlayerActivity, 0);
                    break;
                }
                // The screen width must have been recorded earlier; zero or less throws
                // IllegalStateException, which leaves run() through rethrow.
                int screenWidth = AppContextHolder.screenWidthPx;
                if (screenWidth <= 0) {
                    throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                }
                // Scale factor against a 960-pixel-wide layout, for example a 1920-pixel screen
                // gives s = 2.0, so the 260 below becomes a 520-pixel row width.
                float s = screenWidth / 960.0f;
                float appFontScale = (float) AppPrefs.appFontScale();
                LinearLayout linearLayout = nativePlayerActivity.createPanelLayout(s, appFontScale);
                TextView textView = new TextView(nativePlayerActivity);
                textView.setText(nativePlayerActivity.getString(R.string.favorite_picker_title));
                textView.setTextColor(-1);
                ViewUtils.setTextSizeSp(20.0f * appFontScale, textView);
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                linearLayout.addView(textView);
                // Collects one entry per folder row; the OK button's listener receives this same
                // list and reads each entry's checked state.
                ArrayList arrayList = new ArrayList();
                LinearLayout linearLayout2 = new LinearLayout(nativePlayerActivity);
                linearLayout2.setOrientation(1);
                int i2 = (int) (s * 260.0f);
                for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(i3);
                    long j2 = jSONObject.optLong("id");
                    String optString = jSONObject.optString("title", "");
                    int optInt = jSONObject.optInt("media_count", 0);
                    // A nonzero fav_state marks the folder as already holding this video, so its
                    // check mark starts visible and the entry starts checked.
                    boolean z = jSONObject.optInt("fav_state", 0) != 0;
                    int optInt2 = jSONObject.optInt("attr", 0);
                    // Bit 1 of attr selects the lock icon, for example attr 3 shows it and attr 2
                    // does not.
                    boolean z3 = (optInt2 & 1) != 0;
                    FrameLayout frameLayout = new FrameLayout(nativePlayerActivity);
                    ImageView imageView = new ImageView(nativePlayerActivity);
                    imageView.setImageResource(R.drawable.ic_check);
                    imageView.setColorFilter(-1);
                    imageView.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
                    int i4 = (int) (s * 18.0f);
                    frameLayout.addView(imageView, new FrameLayout.LayoutParams(i4, i4, 17));
                    TextView textView2 = new TextView(nativePlayerActivity);
                    textView2.setText(optString + " (" + optInt + ")");
                    textView2.setTextColor(-1);
                    ViewUtils.setTextSizeSp(18.0f * appFontScale, textView2);
                    int i5 = (int) (6.0f * s);
                    textView2.setPadding((int) (s * 10.0f), 0, i5, 0);
                    textView2.setMaxLines(1);
                    textView2.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout linearLayout3 = new LinearLayout(nativePlayerActivity);
                    linearLayout3.setOrientation(0);
                    linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
                    int i6 = (int) (8.0f * s);
                    int i7 = (int) (4.0f * s);
                    linearLayout3.setPadding(i6, i7, i6, i7);
                    ViewUtils.applyFocusStyle(linearLayout3);
                    linearLayout3.setClickable(true);
                    int i8 = (int) (s * 22.0f);
                    linearLayout3.addView(frameLayout, new LinearLayout.LayoutParams(i8, i8));
                    linearLayout3.addView(textView2, new LinearLayout.LayoutParams(-2, -2));
                    // The lock icon is only added for folders with bit 1 of attr set, placed after
                    // the title with an end margin of i5.
                    if (z3) {
                        ImageView imageView2 = new ImageView(nativePlayerActivity);
                        imageView2.setImageResource(R.drawable.ic_lock);
                        imageView2.setColorFilter(-855638017);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (s * 12.0f), (int) (s * 12.0f));
                        layoutParams.setMarginEnd(i5);
                        linearLayout3.addView(imageView2, layoutParams);
                    }
                    linearLayout2.addView(linearLayout3, new LinearLayout.LayoutParams(i2, -2));
                    // The same fav_state value is passed to the constructor and also set as
                    // checked, so the entry starts in its initial state.
                    ChatItem entry = new ChatItem(j2, optString, optInt, z);
                    entry.checked = z;
                    arrayList.add(entry);
                    // CheckBinder ties the check icon and its frame to the entry; bind() is called
                    // once here, before any listener can change the entry.
                    CheckBinder checkBinder = new CheckBinder(imageView, entry, frameLayout, s, nativePlayerActivity);
                    checkBinder.bind();
                    linearLayout3.setOnFocusChangeListener(new FavoriteFocusListener(linearLayout3, textView2, s, nativePlayerActivity));
                    // One DispatchTask2 is shared by the click and key listeners so both paths act
                    // on the same entry and binder.
                    DispatchTask2 dispatchTask2 = new DispatchTask2(entry, checkBinder, 19);
                    linearLayout3.setOnClickListener(new ClickAction3(9, dispatchTask2));
                    linearLayout3.setOnKeyListener(new KeyNavListener(dispatchTask2, linearLayout2, 7));
                }
                // The folder rows scroll inside a container capped at 45% of the display height,
                // for example 486 pixels on a 1080-pixel-tall display.
                ScrollContainer scrollContainer = new ScrollContainer(nativePlayerActivity);
                scrollContainer.setFillViewport(false);
                scrollContainer.setMaxHeightPx((int) (scrollContainer.getResources().getDisplayMetrics().heightPixels * 0.45f));
                scrollContainer.addView(linearLayout2, new ViewGroup.LayoutParams(-2, -2));
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
                layoutParams2.topMargin = (int) (6.0f * s);
                scrollContainer.setLayoutParams(layoutParams2);
                linearLayout.addView(scrollContainer);
                LinearLayout linearLayout4 = new LinearLayout(nativePlayerActivity);
                linearLayout4.setOrientation(0);
                linearLayout4.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams3.topMargin = (int) (10.0f * s);
                linearLayout4.setLayoutParams(layoutParams3);
                TextView textView3 = new TextView(nativePlayerActivity);
                textView3.setText(nativePlayerActivity.getString(R.string.favorite_picker_hint));
                textView3.setTextColor(-2130706433);
                ViewUtils.setTextSizeSp(14.0f * appFontScale, textView3);
                linearLayout4.addView(textView3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                String okLabel = nativePlayerActivity.getString(R.string.common_ok);
                TextView createActionButton = nativePlayerActivity.createActionButton(s, appFontScale, okLabel);
                // The OK button gets the entry list and the request value j, so its listener works
                // on the rows as they are when it is pressed.
                createActionButton.setOnClickListener(new MarkReadClickListener(nativePlayerActivity, arrayList, j, createActionButton));
                linearLayout4.addView(createActionButton);
                linearLayout.addView(linearLayout4);
                // showPopup receives the finished panel along with two actions; the ClickAction
                // wraps the OK button.
                nativePlayerActivity.showPopup(linearLayout, new ClickAction(0, createActionButton), new PlayerMenuAction(nativePlayerActivity, 14));
                // Posted rather than run now so the popup is attached first; the folder list is
                // non-empty here, so child 0 is the first row.
                nativePlayerActivity.mainHandler.post(new WorkerTask(linearLayout2.getChildAt(0), createActionButton, 16));
                break;
            }
	        case 3: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                long j = this.value;
                ArrayList arrayList = (ArrayList) this.payload;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // The CDN test result (PlaylistUpdateTask 0) is dropped when the activity is
                // finishing or destroyed, or when the stats overlay was reopened since.
                if (!nativePlayerActivity.isFinishing() && !nativePlayerActivity.isDestroyed() && j == nativePlayerActivity.statsGeneration) {
                    nativePlayerActivity.cdnTestRunning = false;
                    nativePlayerActivity.cdnTestResult = arrayList;
                    nativePlayerActivity.updateStatsOverlay();
                }
                break;
            }
	        case 4: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                long j = this.value;
                List list = (List) this.payload;
                // Cards are only built while the related panel exists and j still matches the
                // current request id, so a late response is dropped.
                if (nativePlayerActivity.relatedPanel != null && j == nativePlayerActivity.currentRequestId) {
                    ViewGroup viewGroup = nativePlayerActivity.relatedContainer;
                    LinearLayout linearLayout = null;
                    // The card row must be the container's first child and a LinearLayout;
                    // otherwise nothing is rebuilt and the old cards stay.
                    View childAt = viewGroup != null ? viewGroup.getChildAt(0) : null;
                    if (childAt instanceof LinearLayout) {
                        linearLayout = (LinearLayout) childAt;
                    }
                    if (linearLayout != null) {
                        // Old cards are removed before relatedItems is replaced, so the views and
                        // the stored list describe the same response.
                        linearLayout.removeAllViews();
                        nativePlayerActivity.relatedItems = list;
                        ArrayList arrayList2 = new ArrayList();
                        // Same screen-width precondition and 960-pixel scale as the favourite
                        // picker; zero or less throws IllegalStateException.
                        int screenWidth = AppContextHolder.screenWidthPx;
                        if (screenWidth <= 0) {
                            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                        }
                        float s2 = screenWidth / 960.0f;
                        float appFontScale2 = (float) AppPrefs.appFontScale();
                        // An empty list still replaces the old cards: a single message is shown
                        // and relatedCards becomes empty before the refresh.
                        if (list.isEmpty()) {
                            TextView textView4 = new TextView(nativePlayerActivity);
                            textView4.setText(nativePlayerActivity.getString(R.string.player_related_empty));
                            textView4.setTextColor(-855638017);
                            ViewUtils.setTextSizeSp(16.0f * appFontScale2, textView4);
                            linearLayout.addView(textView4);
                            nativePlayerActivity.relatedCards = EmptyList.INSTANCE;
                            nativePlayerActivity.refreshRelatedList();
                            break;
                        } else {
                            // i10 is the card's zero-based position; i11 holds the next value so
                            // the click handler below captures the position before the increment.
                            Iterator iterator = list.iterator();
                            int i10 = 0;
                            while (iterator.hasNext()) {
                                int i11 = i10 + 1;
                                RelatedVideo xy = (RelatedVideo) iterator.next();
                                LinearLayout linearLayout2 = new LinearLayout(nativePlayerActivity);
                                linearLayout2.setOrientation(1);
                                linearLayout2.setClipChildren(false);
                                linearLayout2.setClipToPadding(false);
                                int i12 = (int) (s2 * 8.0f);
                                linearLayout2.setPadding(i12, i12, i12, i12);
                                ViewUtils.applyFocusStyle(linearLayout2);
                                linearLayout2.setClickable(true);
                                // Each card's click handler is given its own index into
                                // relatedItems.
                                linearLayout2.setOnClickListener(new ClickHandler3(i10, 4, nativePlayerActivity));
                                // Card width scales with screen and font, the cover fills the
                                // width inside the padding, and its height keeps 16:9; with s2 = 2
                                // and font scale 1, i13 = 448, i14 = 448 − 32 = 416 and i15 = 416
                                // × 9 / 16 = 234 pixels.
                                int i13 = (int) ((s2 * 224.0f) * appFontScale2);
                                int i14 = i13 - (i12 * 2);
                                int i15 = (i14 * 9) / 16;
                                FrameLayout frameLayout2 = new FrameLayout(nativePlayerActivity);
                                ImageView imageView3 = new ImageView(nativePlayerActivity);
                                imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView3.setBackgroundColor(-14540254);
                                String str3 = xy.coverUrl;
                                int i16 = xy.durationSeconds;
                                // An empty cover URL leaves only the background colour; no Glide
                                // request is made.
                                if (str3.length() > 0) {
                                    RequestManager requestManager = com.bumptech.glide.Glide.with(nativePlayerActivity.getApplicationContext());
                                    String concat = xy.coverUrl;
                                    // A protocol-relative URL starting with "//" gets "https:" in
                                    // front before it is loaded.
                                    if (StringUtils3.startsWith(concat, "//", false)) {
                                        concat = "https:".concat(concat);
                                    }
                                    // A size suffix is appended only when the URL has no "@" yet,
                                    // so a URL that already carries one is loaded as given.
                                    if (!StringUtils2.contains(concat, "@", false)) {
                                        concat = concat.concat("@240w_135h_1c.webp");
                                    }
                                    requestManager.load(concat).into(imageView3);
                                }
                                frameLayout2.addView(imageView3, new FrameLayout.LayoutParams(-1, -1));
                                // Overlay text size is 14 sp enlarged by 1.08 and the app font
                                // scale, about 15.1 at scale 1.0, shared by the play count and
                                // duration labels.
                                float f = 14.0f * 1.08f * appFontScale2;
                                LinearLayout linearLayout3 = new LinearLayout(nativePlayerActivity);
                                linearLayout3.setOrientation(0);
                                linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
                                int i17 = (int) ((s2 * 12.0f) * appFontScale2);
                                ImageView imageView4 = new ImageView(nativePlayerActivity);
                                imageView4.setImageResource(R.drawable.ic_play_count);
                                imageView4.setColorFilter(-1);
                                linearLayout3.addView(imageView4, new LinearLayout.LayoutParams(i17, i17));
                                TextView textView5 = new TextView(nativePlayerActivity);
                                int i18 = xy.playCount;
                                // Counts of 10000 or more are shown with one decimal through the
                                // common_count_wan string, for example 123456 gives 12 and (3456 /
                                // 1000) = 3, so "12.3"; lower counts are shown in full.
                                String obj8 = i18 >= 10000 ? nativePlayerActivity.getString(R.string.common_count_wan, (i18 / 10000) + "." + ((i18 % 10000) / 1000)) : String.valueOf(i18);
                                textView5.setText(obj8);
                                textView5.setTextColor(-1);
                                ViewUtils.setTextSizeSp(f, textView5);
                                textView5.setShadowLayer(3.0f, 0.0f, 1.0f, -872415232);
                                textView5.setMaxLines(1);
                                int smallGap = (int) (s2 * 2.0f);
                                textView5.setPadding(smallGap, 0, 0, 0);
                                linearLayout3.addView(textView5);
                                // 8388691 is Gravity.BOTTOM | Gravity.START, placing the play
                                // count at the cover's lower start corner.
                                ViewGroup.MarginLayoutParams layoutParams4 = new FrameLayout.LayoutParams(-2, -2, 8388691);
                                int i19 = (int) (s2 * 4.0f);
                                layoutParams4.setMargins(i19, 0, 0, (int) (s2 * 3.0f));
                                frameLayout2.addView(linearLayout3, layoutParams4);
                                // The duration label is only added for a positive duration;
                                // seconds are turned into milliseconds for formatTime, and 8388693
                                // below places it at the lower end corner.
                                if (i16 > 0) {
                                    TextView textView6 = new TextView(nativePlayerActivity);
                                    textView6.setText(NativePlayerActivity.formatTime(((long) i16) * 1000));
                                    textView6.setTextColor(-1);
                                    ViewUtils.setTextSizeSp(f, textView6);
                                    textView6.setShadowLayer(3.0f, 0.0f, 1.0f, -872415232);
                                    textView6.setMaxLines(1);
                                    ViewGroup.MarginLayoutParams layoutParams5 = new FrameLayout.LayoutParams(-2, -2, 8388693);
                                    layoutParams5.setMargins(0, 0, i19, (int) (3.0f * s2));
                                    frameLayout2.addView(textView6, layoutParams5);
                                }
                                linearLayout2.addView(frameLayout2, new LinearLayout.LayoutParams(i14, i15));
                                TextView textView7 = new TextView(nativePlayerActivity);
                                textView7.setText(xy.title);
                                textView7.setTextColor(-1);
                                ViewUtils.setTextSizeSp(18.0f * appFontScale2, textView7);
                                textView7.setMaxLines(2);
                                textView7.setEllipsize(TextUtils.TruncateAt.END);
                                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams6.topMargin = (int) (6.0f * s2);
                                linearLayout2.addView(textView7, layoutParams6);
                                TextView textView8 = new TextView(nativePlayerActivity);
                                textView8.setText(xy.subtitle);
                                textView8.setTextColor(-1426063361);
                                ViewUtils.setTextSizeSp(16.0f * appFontScale2, textView8);
                                textView8.setMaxLines(1);
                                textView8.setEllipsize(TextUtils.TruncateAt.END);
                                LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
                                layoutParams7.topMargin = smallGap;
                                linearLayout2.addView(textView8, layoutParams7);
                                LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(i13, -1);
                                // Only cards after the first get a start margin, so the row begins
                                // flush and cards are spaced 12 scaled units apart.
                                if (i10 > 0) {
                                    layoutParams8.setMarginStart((int) (s2 * 12.0f));
                                }
                                linearLayout.addView(linearLayout2, layoutParams8);
                                arrayList2.add(linearLayout2);
                                i10 = i11;
                            }
                            // relatedCards holds the card views in list order, so a card's index
                            // matches its position in relatedItems.
                            nativePlayerActivity.relatedCards = arrayList2;
                            nativePlayerActivity.refreshRelatedList();
                            break;
                        }
                    }
                }
                break;
            }
	        case 5: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                Page page = (Page) this.payload;
                long j3 = this.value;
                String str4 = null;
                // A null page leaves pageTitle null; otherwise its label becomes the page title.
                if (page != null) {
                    WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                    str4 = page.label;
                }
                nativePlayerActivity.pageTitle = str4;
                // The stream is loaded from a loopback address built from LocalProxy.port and the
                // two literals, with j3 passed through to loadStream.
                NativePlayerActivity.loadStream(nativePlayerActivity, StringUtils.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd"), true, null, j3, null, false, 0L, 112);
                // The loading indicator is hidden right after loadStream is called.
                nativePlayerActivity.hideLoading();
                break;
            }
	        case 6: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                long j = this.value;
                ValueHolder valueHolder = (ValueHolder) this.payload;
                WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                // Errors for a request the activity no longer considers current are ignored.
                if (nativePlayerActivity.isCurrentRequest(j)) {
                    String str5 = (String) valueHolder.value;
                    // A null value in the holder is replaced by the generic unknown-error text
                    // before it is formatted into the play-URL error message.
                    if (str5 == null) {
                        str5 = nativePlayerActivity.getString(R.string.player_error_unknown);
                    }
                    String obj10 = nativePlayerActivity.getString(R.string.player_error_play_url, str5);
                    nativePlayerActivity.showPlaybackError(obj10);
                    break;
                }
                break;
            }
	        case 7: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                long j = this.value;
                Exception exc = (Exception) this.payload;
                WeakReference weakReference4 = NativePlayerActivity.instanceRef;
                if (nativePlayerActivity.isCurrentRequest(j)) {
                    // A null exception message becomes an empty argument for the load-error text.
                    String exceptionMessage = exc.getMessage();
                    String string = nativePlayerActivity.getString(R.string.player_error_load, exceptionMessage == null ? "" : exceptionMessage);
                    nativePlayerActivity.showPlaybackError(string);
                    break;
                }
                break;
            }
	        case 8: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                long j = this.value;
                VideoInfo videoInfo = (VideoInfo) this.payload;
                WeakReference weakReference5 = NativePlayerActivity.instanceRef;
                if (nativePlayerActivity.isCurrentRequest(j)) {
                    // The title is set even when videoInfo is null, then as an empty string.
                    String heading = videoInfo != null ? videoInfo.title : null;
                    nativePlayerActivity.setVideoTitle(heading == null ? "" : heading);
                    if (videoInfo != null) {
                        nativePlayerActivity.applyVideoInfo(videoInfo);
                        // The extra PlayerTask5 job runs on the executor only when the app API
                        // setting is off, pubLocation is empty and the aid is positive.
                        if (!AppPrefs.isAppApiEnabled() && videoInfo.pubLocation.length() <= 0) {
                            long j4 = videoInfo.aid;
                            if (j4 > 0) {
                                nativePlayerActivity.executor.execute(new PlayerTask5(j4, nativePlayerActivity, 4));
                            }
                        }
                    }
                    // updateActions runs for every current result, with or without video info.
                    nativePlayerActivity.updateActions();
                    // When playbackCompletionAction() returns 3, playback is started here once the
                    // info is applied.
                    if (AppPrefs.playbackCompletionAction() == 3) {
                        nativePlayerActivity.startPlaybackIfReady();
                        break;
                    }
                }
                break;
            }
	        case 9: {
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) this.target;
                long j = this.value;
                StreamInfo streamInfo = (StreamInfo) this.payload;
                WeakReference weakReference6 = NativePlayerActivity.instanceRef;
                if (nativePlayerActivity.isCurrentRequest(j)) {
                    // The banner names the quality actually received, formatted from the stream
                    // info, and only for the current request.
                    String string2 = nativePlayerActivity.getString(R.string.player_banner_quality_fallback, BiliUtil.formatQualityLabel(streamInfo));
                    nativePlayerActivity.showBanner(string2);
                    break;
                }
                break;
            }
	        case 10: {
                CommentPanel commentPanel = (CommentPanel) this.target;
                long j = this.value;
                JSONObject jSONObject = (JSONObject) this.payload;
                // Fetches page 1 of the owner's archives with j, then posts it to the main handler
                // together with the JSON already in hand as a TaskRunnable with id 12.
                JSONObject archivesPage = BilibiliApi.getArchivesPage(1, commentPanel.ownerMid, j);
                CommentPanel.mainHandler().post(new TaskRunnable(commentPanel, j, jSONObject, archivesPage, 12));
                break;
            }
	        case 11: {
                long j5 = this.value;
                SettingsPanel2 settingsPanel2 = (SettingsPanel2) this.target;
                java.util.ArrayDeque requestQueue = (java.util.ArrayDeque) this.payload;
                // The generation check stops the loop once the panel has moved on; a newer
                // generation leaves the queue unprocessed here.
                if (j5 == settingsPanel2.generation) {
                    settingsPanel2.restoreFocus(requestQueue, 8, j5);
                    // While the queue still holds requests, a fresh task with the same generation
                    // and queue is posted, so each handler message handles one restoreFocus call.
                    if (!requestQueue.isEmpty()) {
                        settingsPanel2.handler.post(new PlayerTask7(j5, settingsPanel2, requestQueue));
                        break;
                    }
                }
                break;
            }
	        case 12: {
                VideoDetailActivity videoDetailActivity = (VideoDetailActivity) this.target;
                JSONObject jSONObject2 = (JSONObject) this.payload;
                long j6 = this.value;
                // Cleared first so the detail screen is no longer busy whether the picker opens or
                // the empty toast is shown.
                videoDetailActivity.actionBusy = false;
                // A null response, a missing "list" array or an empty one only shows the short
                // empty-picker toast.
                JSONArray optJSONArray = jSONObject2 != null ? jSONObject2.optJSONArray("list") : null;
                if (optJSONArray != null && optJSONArray.length() != 0) {
                    int themeColorValue = VideoDetailActivity.getThemeColorValue();
                    LinearLayout linearLayout5 = new LinearLayout(videoDetailActivity);
                    linearLayout5.setOrientation(1);
                    int uiScale = (int) (VideoDetailActivity.getUiScale() * 20.0f);
                    int uiScale2 = (int) (VideoDetailActivity.getUiScale() * 16.0f);
                    GradientDrawable paddedDrawable = UiHelper.paddedDrawable(linearLayout5, uiScale, uiScale2, uiScale, uiScale2);
                    paddedDrawable.setColor(AppPrefs.isLightTheme() ? -1 : -14737633);
                    paddedDrawable.setCornerRadius(12.0f * VideoDetailActivity.getUiScale());
                    linearLayout5.setBackground(paddedDrawable);
                    // setElevation exists only from API level 21, so the shadow is skipped on
                    // older devices.
                    if (Build.VERSION.SDK_INT >= 21) {
                        linearLayout5.setElevation(VideoDetailActivity.getUiScale() * 10);
                    }
                    linearLayout5.setClickable(true);
                    TextView textView5 = new TextView(videoDetailActivity);
                    textView5.setText(videoDetailActivity.getString(R.string.favorite_picker_title));
                    textView5.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                    double baseTextSize = 18.0f;
                    ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * baseTextSize), textView5);
                    textView5.setPadding((int) (VideoDetailActivity.getUiScale() * 4), 0, 0, (int) (VideoDetailActivity.getUiScale() * 10));
                    linearLayout5.addView(textView5);
                    ArrayList arrayList3 = new ArrayList();
                    LinearLayout linearLayout6 = new LinearLayout(videoDetailActivity);
                    linearLayout6.setOrientation(1);
                    // Each folder row is built the same way as in case 2: fav_state sets the
                    // initial check mark and bit 1 of attr adds the lock icon.
                    for (int i20 = 0; i20 < optJSONArray.length(); i20++) {
                        JSONObject jSONObject3 = optJSONArray.getJSONObject(i20);
                        long j7 = jSONObject3.optLong("id");
                        String str6 = jSONObject3.optString("title", "");
                        int optInt4 = jSONObject3.optInt("media_count", 0);
                        boolean z = jSONObject3.optInt("fav_state", 0) != 0;
                        boolean z2 = (jSONObject3.optInt("attr", 0) & 1) != 0;
                        FrameLayout frameLayout3 = new FrameLayout(videoDetailActivity);
                        ImageView imageView5 = new ImageView(videoDetailActivity);
                        imageView5.setImageResource(R.drawable.ic_check);
                        imageView5.setColorFilter(-167772161);
                        imageView5.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
                        frameLayout3.addView(imageView5, new FrameLayout.LayoutParams((int) (VideoDetailActivity.getUiScale() * 18.0f), (int) (VideoDetailActivity.getUiScale() * 18.0f), 17));
                        TextView textView8 = new TextView(videoDetailActivity);
                        textView8.setText(str6 + " (" + optInt4 + ")");
                        ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(textView8, AppPrefs.isLightTheme() ? -570425344 : -167772161, baseTextSize), textView8);
                        textView8.setPadding((int) (VideoDetailActivity.getUiScale() * 12), 0, (int) (VideoDetailActivity.getUiScale() * 8), 0);
                        textView8.setMaxLines(1);
                        textView8.setEllipsize(TextUtils.TruncateAt.END);
                        LinearLayout linearLayout7 = new LinearLayout(videoDetailActivity);
                        linearLayout7.setOrientation(0);
                        linearLayout7.setGravity(Gravity.CENTER_VERTICAL);
                        float uiScale3 = VideoDetailActivity.getUiScale() * 10;
                        linearLayout7.setPadding((int) uiScale3, (int) (VideoDetailActivity.getUiScale() * 5), (int) uiScale3, (int) (VideoDetailActivity.getUiScale() * 5));
                        ViewUtils.applyFocusStyle(linearLayout7);
                        linearLayout7.setClickable(true);
                        linearLayout7.addView(frameLayout3, new LinearLayout.LayoutParams((int) (VideoDetailActivity.getUiScale() * 22.0f), (int) (VideoDetailActivity.getUiScale() * 22.0f)));
                        linearLayout7.addView(textView8, new LinearLayout.LayoutParams(-2, -2));
                        if (z2) {
                            ImageView imageView6 = new ImageView(videoDetailActivity);
                            imageView6.setImageResource(R.drawable.ic_lock);
                            imageView6.setColorFilter(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
                            LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams((int) (VideoDetailActivity.getUiScale() * 14.0f), (int) (VideoDetailActivity.getUiScale() * 14.0f));
                            layoutParams9.setMarginEnd((int) (VideoDetailActivity.getUiScale() * 8));
                            linearLayout7.addView(imageView6, layoutParams9);
                        }
                        linearLayout6.addView(linearLayout7, new LinearLayout.LayoutParams(-1, -2));
                        // The fav_state flag is passed twice to FocusTarget, and the target keeps
                        // the row, check frame, icon and title views it drives.
                        FocusTarget focusTarget = new FocusTarget(j7, str6, optInt4, z, z, linearLayout7, frameLayout3, imageView5, textView8);
                        arrayList3.add(focusTarget);
                        // invoke() is called once right away so the check mark and frame match the
                        // initial state before any input.
                        SwitchTask switchTask = new SwitchTask(focusTarget, imageView5, frameLayout3, videoDetailActivity, themeColorValue);
                        switchTask.invoke();
                        linearLayout7.setOnFocusChangeListener(new FocusHighlightListener3(linearLayout7, textView8, videoDetailActivity, themeColorValue));
                        // One DanmakuTask is shared by the touch listener and the key listener, so
                        // both act on the same row state.
                        DanmakuTask danmakuTask = new DanmakuTask(focusTarget, switchTask, 13);
                        MediaUtils.setupTouchListener(linearLayout7, null, null, new ActionDispatcher4(19, danmakuTask));
                        linearLayout7.setOnKeyListener(new KeyNavListener(danmakuTask, linearLayout6, 16));
                    }
                    ScrollContainer scrollContainer2 = new ScrollContainer(videoDetailActivity);
                    scrollContainer2.setFillViewport(false);
                    // The list scrolls inside a container capped at 55% of the display height.
                    scrollContainer2.setMaxHeightPx((int) (scrollContainer2.getResources().getDisplayMetrics().heightPixels * 0.55f));
                    scrollContainer2.addView(linearLayout6, new ViewGroup.LayoutParams(-1, -2));
                    linearLayout5.addView(scrollContainer2, new LinearLayout.LayoutParams(-1, -2));
                    LinearLayout linearLayout8 = new LinearLayout(videoDetailActivity);
                    linearLayout8.setOrientation(0);
                    linearLayout8.setGravity(Gravity.CENTER_VERTICAL);
                    linearLayout8.setPadding(0, (int) (VideoDetailActivity.getUiScale() * 12), 0, 0);
                    TextView textView9 = new TextView(videoDetailActivity);
                    textView9.setText(videoDetailActivity.getString(R.string.favorite_picker_hint));
                    textView9.setTextColor(AppPrefs.isLightTheme() ? 1627389952 : -2046820353);
                    ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * ((double) 14.0f)), textView9);
                    linearLayout8.addView(textView9, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    TextView textView10 = new TextView(videoDetailActivity);
                    textView10.setText(videoDetailActivity.getString(R.string.common_ok));
                    ViewUtils.setTextSizeSp((float) UiHelper.setTextColorAndGetScaledSize(textView10, AppPrefs.isLightTheme() ? -1728053248 : -905969665, baseTextSize), textView10);
                    textView10.setPadding((int) (VideoDetailActivity.getUiScale() * 20), (int) (VideoDetailActivity.getUiScale() * 8), (int) (VideoDetailActivity.getUiScale() * 20), (int) (VideoDetailActivity.getUiScale() * 8));
                    ViewUtils.applyFocusStyle(textView10);
                    textView10.setClickable(true);
                    ClickAction2 clickAction2 = new ClickAction2(textView10, videoDetailActivity, themeColorValue, 5);
                    // The OK button's style is applied once with FALSE before the focus listener
                    // is attached.
                    clickAction2.apply(Boolean.FALSE);
                    textView10.setOnFocusChangeListener(new FocusEffectListener(11, clickAction2));
                    linearLayout8.addView(textView10, new LinearLayout.LayoutParams(-2, -2));
                    linearLayout5.addView(linearLayout8, new LinearLayout.LayoutParams(-1, -2));
                    // Picker width is 45% of the display width, clamped between 280 and 480
                    // UI-scaled units; with a 1280-pixel display and scale 1.0, 576 is cut down to
                    // 480.
                    int i21 = (int) (videoDetailActivity.getResources().getDisplayMetrics().widthPixels * 0.45f);
                    int uiScale4 = (int) (VideoDetailActivity.getUiScale() * 280);
                    if (i21 < uiScale4) {
                        i21 = uiScale4;
                    }
                    int uiScale5 = (int) (VideoDetailActivity.getUiScale() * 480);
                    if (i21 > uiScale5) {
                        i21 = uiScale5;
                    }
                    FrameLayout.LayoutParams layoutParams10 = new FrameLayout.LayoutParams(i21, -2, 17);
                    LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                    // showOverlay returns the dismisser for this popup, which the OK listener
                    // needs in order to close it.
                    OverlayDismisser showOverlay = MediaHelper2.showOverlay(videoDetailActivity, linearLayout5, layoutParams10, 0.0f, false, videoDetailActivity.getCurrentFocus(), null, new ClickAction(1, textView10), 184);
                    // The OK listener gets the folder targets, the dismisser and j6, so it reads
                    // the row states as they are when the button is used.
                    MediaUtils.setupTouchListener(textView10, null, null, new FavoritePickListener(videoDetailActivity, arrayList3, showOverlay, j6));
                    // Focus placement is posted so it runs after the overlay has been shown.
                    videoDetailActivity.mainHandler.post(new FocusRunnable(arrayList3, textView10, 1));
                } else {
                    Toast.makeText(videoDetailActivity, videoDetailActivity.getString(R.string.favorite_picker_empty), Toast.LENGTH_SHORT).show();
                }
                break;
            }
	        case 13: {
                HandlerDispatcher handlerDispatcher = (HandlerDispatcher) this.target;
                Object obj11 = this.payload;
                long j8 = this.value;
                // media3's renderer event dispatcher (HandlerDispatcher): the first frame was
                // rendered to output obj11 at j8; the player's video renderer listener hears it.
                ((VideoRendererEventListener) handlerDispatcher.listener).onRenderedFirstFrame(obj11, j8);
                break;
            }
	        // Hands the cached list and value to the stats view with the flag set to false.
	        case 14: {
                ((WatchStatsView) this.target).applyCache(this.value, (List) this.payload, false);
                break;
            }
	        // Removes one watch-history entry, remotely when a session is available, and locally
	        // only if that removal succeeded or no session exists.
	        default: {
                VideoItem videoItem = (VideoItem) this.target;
                WatchStatsView watchStatsView = (WatchStatsView) this.payload;
                long j10 = this.value;
                // Stays true when there is no logged-in session, so only local history is removed.
                boolean deleteHistoryItems = true;
                String sessData = null;
                // A missing active preferences object, a missing or empty sessdata value or an
                // expired session all skip the remote call.
                SharedPreferences activePrefs = AccountStore.getActivePrefs();
                if (activePrefs != null) {
                    sessData = activePrefs.getString("sessdata", null);
                }
                if (sessData != null && sessData.length() != 0 && !AccountStore.isActiveSessionExpired()) {
                    String businessType = videoItem.historyBusiness;
                    boolean isLive = videoItem.isLive;
                    // An empty business type is derived: live items use "live", items with a
                    // positive epId use "pgc", all others "archive".
                    if (businessType.length() == 0) {
                        businessType = isLive ? "live" : videoItem.epId > 0 ? "pgc" : "archive";
                    }
                    // The remote key id depends on the type: pgc uses historyKid, live parses bvid
                    // as a number and falls back to 0, others use aid.
                    long kid;
                    if (businessType.equals("pgc")) {
                        kid = videoItem.historyKid;
                    } else if (isLive) {
                        Long parsedId = NumberParser.parseLongOrNull(videoItem.bvid);
                        kid = parsedId != null ? parsedId : 0L;
                    } else {
                        kid = videoItem.aid;
                    }
                    if (kid > 0) {
                        // Key sent for removal, for example an archive item with aid 12345 gives
                        // "archive_12345".
                        String str7 = businessType + "_" + kid;
                        deleteHistoryItems = BilibiliApi.deleteHistoryItems(UtilsKt.singletonListOf(str7));
                    } else {
                        // A key id of zero or less makes no remote call and counts as a failure,
                        // so the local history is kept too.
                        deleteHistoryItems = false;
                    }
                }
                // The local entry is removed only on success, keeping local and remote history in
                // step.
                if (deleteHistoryItems) {
                    AppPrefs.INSTANCE.removeHistory(videoItem.cid, videoItem.bvid);
                    // initTextStyle runs on the view's context before markPlayStarted records j10
                    // for the item, and only when local history is on.
                    if (AppPrefs.isLocalHistoryEnabled()) {
                        Context context2 = watchStatsView.getContext();
                        ViewUtils.initTextStyle(context2);
                        ViewUtils.markPlayStarted(j10, videoItem);
                    }
                }
                // The outcome is posted to the view's main handler so the UI update runs there
                // with the result and the item.
                watchStatsView.mainHandler.post(new UiTask(watchStatsView, deleteHistoryItems, videoItem, 22));
                break;
            }
	    }
	  } catch (Throwable thrown) {
	    // rethrow always throws; the throw here only ends the block for the language's flow
	    // checks.
	    throw rethrow(thrown);
	  }
	}

	// Rethrows any throwable, including checked JSON exceptions, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time and so never fails; the declared return type only
		// lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
