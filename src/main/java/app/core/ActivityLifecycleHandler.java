/*
 * Applies app-wide behaviour to every activity by listening to its lifecycle callbacks. Before
 * creation it rescales the activity's display metrics from the first screen width it sees, then on
 * creation it runs an insets-padding function over the content tree when system bars are kept and
 * wraps the window callback. Resume attaches per-activity components and pause suspends the clock
 * and banner overlays. Destroy removes every per-activity entry from the maps on BTApp and stops
 * its running work. Start and stop keep a count of started activities in app.sessionState, which
 * drives the foreground state and re-arms the app lock once the count returns to zero.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

public final class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {
	public final BTApp app;
	public ActivityLifecycleHandler(BTApp app) { this.app = app; }

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		// onActivityPreCreated runs only on Android 10 (Q) and later, so the same density scaling
		// is repeated here for older versions; on Q and later it has already been applied before
		// this point.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			// Scale density so that the screen width always spans 960 dp
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// Only the first call records the unscaled density, dpi and width; once screenWidthPx
			// is nonzero, later activities reuse that stored width.
			if (AppContextHolder.screenWidthPx == 0) {
				AppContextHolder.screenDensity = dm.density;
				AppContextHolder.densityDpi = dm.densityDpi;
				AppContextHolder.screenWidthPx = dm.widthPixels;
			}
			// Example: a 1920 px wide screen gives 1920 / 960 = 2.0, so density and scaledDensity
			// become 2.0 and densityDpi becomes 320.
			float targetDensity = (float) AppContextHolder.screenWidthPx / 960.0F;
			dm.density = targetDensity;
			dm.scaledDensity = targetDensity;
			dm.densityDpi = (int)(targetDensity * 160);
			BTApp.applyCutoutMode(this.app, activity);
		}
		BTApp instance = BTApp.instance;
		if (AppPrefs.INSTANCE.isKeepSystemBars()) {
			View decorView = activity.findViewById(android.R.id.content);
			if (decorView != null) {
				Reflection.applyToTree(decorView, BTApp::applyInsetsPadding);
				Reflection.requestInsets(decorView);
			}
		}
		Window window = activity.getWindow();
		if (window != null) {
			Window.Callback original = window.getCallback();
			// Skipping a callback that is already a WindowCallbackWrapper keeps it from being
			// wrapped twice, and onActivityDestroyed restores wrapper.wrapped. If no
			// AppSharedController instance exists yet, the window keeps its own callback.
			if (original != null && !(original instanceof WindowCallbackWrapper)) {
				AppSharedController controller = AppSharedController.instance;
				if (controller != null) {
					window.setCallback(new WindowCallbackWrapper(original, new ValueSupplier3(0, controller)));
				}
			}
		}
	}

	/**
	 * Each controller removed from the maps has its posted update task taken off its handler and
	 * its view hidden or detached. The window callback is unwrapped last.
	 */
	@Override
	public final void onActivityDestroyed(Activity activity) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		BTApp app = this.app;
		app.pendingActivities.remove(activity);
		SystemInfoOverlay infoCtrl = (SystemInfoOverlay) app.activityControllers.remove(activity);
		if (infoCtrl != null) {
			// The task is removed from the handler queue before the field is cleared, because once
			// it is nulled no reference is left to remove it with.
			Runnable r = infoCtrl.updateTask;
			if (r != null) {
				infoCtrl.handler.removeCallbacks(r);
			}
			infoCtrl.updateTask = null;
			View view = infoCtrl.infoView;
			if (view != null) {
				view.setVisibility(View.GONE);
			}
		}
		NetSpeedOverlay netCtrl = (NetSpeedOverlay) app.activityOverlays.remove(activity);
		if (netCtrl != null) {
			Runnable r2 = netCtrl.updateTask;
			if (r2 != null) {
				netCtrl.handler.removeCallbacks(r2);
			}
			netCtrl.updateTask = null;
			View view2 = netCtrl.speedView;
			if (view2 != null) {
				view2.setVisibility(View.GONE);
			}
		}
		app.activityBars.remove(activity);
		ClockOverlay handlerCtrl = (ClockOverlay) app.activityHandlers.remove(activity);
		if (handlerCtrl != null) {
			handlerCtrl.cancelUpdate();
		}
		HintBannerOverlay panelCtrl = (HintBannerOverlay) app.activityPanels.remove(activity);
		if (panelCtrl != null) {
			panelCtrl.handler.removeCallbacks(panelCtrl.hideRunnable);
			panelCtrl.cancelPendingHide();
			// A banner in COUNTDOWN mode is not hidden, but in every case its layout is detached
			// from its parent and both view references are dropped.
			if (panelCtrl.position != TimerMode.COUNTDOWN) {
				panelCtrl.hide(false);
			}
			View hintView = panelCtrl.hintLayout;
			if (hintView != null) {
				ViewParent parent = hintView.getParent();
				ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
				if (parentGroup != null) {
					parentGroup.removeView(hintView);
				}
			}
			panelCtrl.hintLayout = null;
			panelCtrl.hintText = null;
		}
		MainHandler.banners.remove(activity);
		Window window = activity.getWindow();
		if (window != null) {
			Window.Callback cb = window.getCallback();
			WindowCallbackWrapper wrapper = cb instanceof WindowCallbackWrapper ? (WindowCallbackWrapper) cb : null;
			if (wrapper != null) {
				window.setCallback(wrapper.wrapped);
			}
		}
	}

	/**
	 * Unlike onActivityDestroyed, entries are read with get and stay in the maps, so the same
	 * clock and banner controllers are still there on resume; only their pending work is
	 * cancelled.
	 */
	@Override
	public final void onActivityPaused(Activity activity) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		this.app.pendingActivities.remove(activity);
		ClockOverlay clockCtrl = (ClockOverlay) this.app.activityHandlers.get(activity);
		if (clockCtrl != null) {
			clockCtrl.cancelUpdate();
		}
		HintBannerOverlay bannerCtrl = (HintBannerOverlay) this.app.activityPanels.get(activity);
		if (bannerCtrl != null) {
			bannerCtrl.handler.removeCallbacks(bannerCtrl.hideRunnable);
			bannerCtrl.cancelPendingHide();
			if (bannerCtrl.position != TimerMode.COUNTDOWN) {
				bannerCtrl.hide(false);
			}
		}
	}

	@Override
	public final void onActivityPreCreated(Activity activity, Bundle bundle) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		if (AppContextHolder.screenWidthPx == 0) {
			AppContextHolder.screenDensity = dm.density;
			AppContextHolder.densityDpi = dm.densityDpi;
			AppContextHolder.screenWidthPx = dm.widthPixels;
		}
		float targetDensity = (float) AppContextHolder.screenWidthPx / 960.0F;
		dm.density = targetDensity;
		dm.scaledDensity = targetDensity;
		dm.densityDpi = (int)(targetDensity * 160);
		BTApp.applyCutoutMode(this.app, activity);
	}

	/**
	 * The order of steps matters. The activity is tracked and its decor reset first, then the main
	 * activity waits for the startup agreement, then a pending app lock takes priority, and
	 * components are attached only when no passcode dialog is showing.
	 */
	@Override
	public final void onActivityResumed(Activity activity) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		this.app.pendingActivities.add(activity);
		BTApp.resetDecorLayer(activity);
		boolean isMain = activity instanceof NativeMainActivity;
		if (isMain && !AppPrefs.isStartupAgreementAccepted()) {
			return;
		}
		// app.ready is set in onActivityStopped when the last started activity stops and a lock
		// hash exists. Clearing it here means only this resume opens the passcode dialog; a later
		// resume while passcodeShowing is true returns early below without attaching components.
		if (this.app.ready && AppPrefs.appLockHash().length() > 0 && !ActionDispatcher.passcodeShowing) {
			this.app.ready = false;
			DispatchTask2 unlockCallback = new DispatchTask2(this.app, activity, 2);
			if (!ActionDispatcher.passcodeShowing) {
				ActionDispatcher.passcodeShowing = true;
				String title = activity.getString(R.string.numpad_verify_title);
				UtilsKt.checkNotNullParam("getString(...)", title);
				String hash = AppPrefs.appLockHash();
				// A missing hint becomes an empty string before it is passed to the dialog.
				String hint = AppPrefs.getStringPref("app_lock_hint", "");
				if (hint == null) {
					hint = "";
				}
				String finalHint = hint;
				MediaHelper.showPasscodeDialog(activity, title, hash, finalHint, false, true, new CallableTask(0, activity), new ViewActionFunction(unlockCallback, 0));
				return;
			}
			return;
		}
		if (ActionDispatcher.passcodeShowing) {
			return;
		}
		this.app.attachActivityComponents(activity);
		NativeMainActivity mainRef = isMain ? (NativeMainActivity) activity : null;
		if (mainRef != null) {
			mainRef.returnToPlayerActivity();
		}
	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		UtilsKt.checkParameterIsNotNull("outState", outState);
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		// sessionState counts started minus stopped activities, so 0 means the app is coming from
		// the background. When activity A opens B, B starts (1 to 2) before A stops (2 to 1), so
		// the count never reaches 0 and this foreground work is not repeated.
		if (this.app.sessionState == 0) {
			LaunchLogLongClickListener.append(this.app, true);
			EmergencyNoticeDialog.executor.execute(new BackgroundTask3(3));
			Context appCtx = this.app.getApplicationContext();
			new Thread(new UpdateTask(appCtx, 0)).start();
			Closer.setAppForeground(this.app, true);
		}
		this.app.sessionState++;
		AppSharedController ctrl = AppSharedController.instance;
		if (ctrl != null) {
			long timestamp = System.currentTimeMillis();
			// The timestamp is taken here and handed to a task that runs on the controller's
			// handler; the last argument is 1 on start and 0 in onActivityStopped.
			ctrl.handler.post(new LifecycleTask(ctrl, timestamp, 1));
		}
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		UtilsKt.checkParameterIsNotNull("activity", activity);
		this.app.sessionState--;
		// When the last started activity stops, the app is marked as in the background. If an app
		// lock hash is set, app.ready is armed so that the next resume asks for the passcode.
		if (this.app.sessionState == 0) {
			LaunchLogLongClickListener.append(this.app, false);
			Closer.setAppForeground(this.app, false);
			AppPrefs prefs = AppPrefs.INSTANCE;
			if (AppPrefs.appLockHash().length() > 0) {
				this.app.ready = true;
			}
		}
		AppSharedController ctrl = AppSharedController.instance;
		if (ctrl != null) {
			long timestamp = System.currentTimeMillis();
			ctrl.handler.post(new LifecycleTask(ctrl, timestamp, 0));
		}
	}
}
