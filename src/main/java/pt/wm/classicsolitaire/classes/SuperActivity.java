/*
 * Base activity for the app's screens that forwards lifecycle events to WMAnalyticsManager and
 * WMAdManager, initialising both on the first creation in the process. On rotation or multi-window
 * resize it may re-inflate the layout, waits for the layout pass, then notifies registered dialogs
 * and calls the subclass hooks doBeforeOrientationChanges and doOrientationChanges. Back at the
 * task root asks for confirmation through PopUp. startActivity and back on a non-root activity set
 * App.willStartActivity, so App does not record the app as closed during in-app navigation.
 * Subclasses supply getLayoutId and refreshView.
 */
package pt.wm.classicsolitaire.classes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.crashlytics.android.Crashlytics;
import com.walkme.wmads.WMAdManager;
import com.walkme.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Iterator;

import pt.wm.classicsolitaire.GameActivity;
import pt.wm.classicsolitaire.R;
import pt.wm.classicsolitaire.classes.manager.PreferencesManager;
import pt.wm.classicsolitaire.classes.utils.Log;
import pt.wm.classicsolitaire.classes.utils.Utils;
import pt.wm.classicsolitaire.views.dialogs.PopUp;
import pt.wm.classicsolitaire.views.dialogs.SettingsDialog;
import pt.wm.classicsolitaire.views.dialogs.StatsDialog;
import pt.wm.classicsolitaire.views.dialogs.SuperDialog;

public class SuperActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * True only between onResume and onPause.
	 */
	protected boolean isRunning = false;
	/**
	 * Keeps a second back press from stacking another confirmation popup while one is shown.
	 */
	protected boolean isShowingBackPressDialog = false;
	/**
	 * -1 forces the first configuration change to be handled; the sizes are in dp as read from
	 * Configuration.
	 */
	private int _orientation = -1;
	private int _screenSizeW = -1;
	private int _screenSizeH = -1;

	/**
	 * Dialogs told about rotation, in registration order and without duplicates.
	 */
	private ArrayList<SuperDialog> _registeredDialogs = new ArrayList<>();

	public void registerDialog(SuperDialog dialog) {
		if (dialog == null) {
			return;
		}

		// Registering a dialog again moves it to the end of the list.
		if (_registeredDialogs.contains(dialog)) {
			_registeredDialogs.remove(dialog);
		}
		_registeredDialogs.add(dialog);
	}

	public void unRegisterDialog(SuperDialog dialog) {
		if (dialog == null) {
			return;
		}

		if (_registeredDialogs.contains(dialog)) {
			_registeredDialogs.remove(dialog);
		}
	}

	private void doDialogRotation() {
		try {
			// The iterator lets null entries be removed during the loop; an exception from one
			// dialog stops the remaining ones and is only printed.
			Iterator<SuperDialog> i = _registeredDialogs.iterator();
			while (i.hasNext()) {
				SuperDialog dialog = i.next();
				if (dialog == null) {
					i.remove();
					continue;
				}

				dialog.doOnRotationChanges();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When false, back, settings and stats buttons do nothing.
	 */
	protected boolean userInteractionOn = true;

	@Override
	public void onStart() {
		super.onStart();
		WMAnalyticsManager.onStart(this);
		WMAdManager.onStart(this);

		if(App.wasInBackground) {
			App.wasInBackground = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		WMAnalyticsManager.onStop(this);
		WMAdManager.onStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		makeActivityImmersive();


		// Tablets follow the sensor while phones are locked to portrait, so rotation changes reach
		// onConfigurationChanged mainly on tablets or in multi-window.
		if (getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Only the first activity created since the flag was set performs the analytics and ad
		// setup.
		if(App.firstRunSinceClose) {
			App.firstRunSinceClose = false;

			/**
			 * Analytics and Ads Manager
			 */
			App.initAnalytics(this);
			App.initAdNetworks(this);

		}

		WMAdManager.onCreate(this);
		WMAnalyticsManager.logScreen(this.getClass().getSimpleName());
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean supportsMultiWindow = false;
		// From Android N, size changes without rotation are handled too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			supportsMultiWindow = true;
		}

		// Handled on the first call, on a new orientation, or on N and later when the dp size
		// changes, such as a split screen widened from 500 to 600 dp in the same orientation.
		if (_orientation == -1 ||
				(newConfig.orientation != _orientation) ||
				(supportsMultiWindow && (_screenSizeW != newConfig.screenWidthDp || _screenSizeH != newConfig.screenHeightDp))) {

			_orientation = newConfig.orientation;
			_screenSizeW = newConfig.screenWidthDp;
			_screenSizeH = newConfig.screenHeightDp;

			// Both listeners are removed first so one still pending from an earlier change is not
			// added twice.
			if (getResources().getBoolean(R.bool.isTablet) || supportsMultiWindow) {
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
				((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().removeOnGlobalLayoutListener(dialogLayoutListener);
				boolean hasLandscape = Utils.hasLandscapeLayout(getLayoutId());

				// Only a screen with a landscape layout is re-inflated; GameActivity still gets
				// the hooks without one, and other screens only rotate their dialogs.
				if (hasLandscape || (this instanceof GameActivity)) {
					doBeforeOrientationChanges();

					if (hasLandscape) {
						setContentView(getLayoutId());
					}
					View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
					ViewTreeObserver observer = root.getViewTreeObserver();
					observer.addOnGlobalLayoutListener(layoutListener);

				} else {
					((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(dialogLayoutListener);
				}
			}
		}

	}

	/**
	 * Finishes on the second layout pass, or after 100 ms if only one pass came. Trace: pass one
	 * sets count to 1 and posts the timer; if pass two arrives, count 2 is even, so it finishes at
	 * once and the timer only resets; otherwise the timer finishes it.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		int count = 0;
		private static final int MAX_COUNT = 2;
		private static final long WAIT_TIME = 100;
		boolean didCallSecondTime = false;

		public void reset() {
			didCallSecondTime = false;
			count = 0;
		}

		@Override
		public void onGlobalLayout() {
			count++;

			if (count % MAX_COUNT == 0) {
				finish();
			} else {
				didCallSecondTime = false;
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!didCallSecondTime) {
							finish();
						}
						// Resetting after the delay makes the next change count from zero.
						reset();
					}
				}, WAIT_TIME);
			}
		}

		// The listener removes itself so the hooks run once per change, with dialogs updated
		// before the subclass.
		private void finish() {
			try {
				didCallSecondTime = true;
				View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
				ViewTreeObserver observer = root.getViewTreeObserver();
				observer.removeOnGlobalLayoutListener(this);
				doDialogRotation();
				doOrientationChanges(Utils.isPortrait(_orientation));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Used when the layout is not replaced: after the next layout pass it removes itself and only
	 * rotates the dialogs.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener dialogLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			try {
				View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
				ViewTreeObserver observer = root.getViewTreeObserver();
				observer.removeOnGlobalLayoutListener(this);
				doDialogRotation();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	protected void doOrientationChanges(boolean isDeviceInPortrait) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The system can show the bars again while focus is lost, so immersive mode is
			// reapplied when focus returns.
			makeActivityImmersive();
		}
	}

	protected void doBeforeOrientationChanges() {
	}

	protected String getLayoutFolder() {
		return "";
	}

	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		WMAdManager.onPause(this);
		// The listener is active only while resumed, so a language change refreshes just the
		// visible activity.
		PreferencesManager.unregisterOnSharedPreferenceChangeListener(this);
		isRunning = false;
		Log.e(getLocalClassName(), "F: " + (isFinishing() ? "TRUE" : "FALSE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		WMAdManager.onResume(this);
		PreferencesManager.registerOnSharedPreferenceChangeListener(this);

		isRunning = true;
		// Refreshing on each resume picks up changes made while this activity was paused.
		refreshView();
		try {
			Crashlytics.log(this.getClass().getSimpleName());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		WMAdManager.onDestroy(this);
		// The PopUp is hidden before the activity is torn down.
		PopUp.hide();
		super.onDestroy();
		Log.e(getLocalClassName(), "DESTROY");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// A true result from WMAdManager.onBackPressed means the press was consumed.
		if (!userInteractionOn || WMAdManager.onBackPressed()) {
			return;
		}

		// Inside the app the back press is normal navigation, flagged so the pause it causes does
		// not mark the app closed.
		if (!isTaskRoot()) {
			App.willStartActivity = true;
			super.onBackPressed();
		} else {
			if (isShowingBackPressDialog) {
				return;
			}

			isShowingBackPressDialog = true;

			// Button 1 (yes) leaves, while button 2 (no) and back dismiss the popup; each clears
			// the dialog flag.
			try {
				PopUp.show(this);
				PopUp.setMessage(App.getLocalizedString(R.string.leaveGameConfirmation));
				PopUp.setButtonTextAndListener(App.getLocalizedString(R.string.yes), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopUp.hide(true);
						SuperActivity.super.onBackPressed();
						isShowingBackPressDialog = false;
					}
				}, 1);

				PopUp.setButtonTextAndListener(App.getLocalizedString(R.string.no), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopUp.hide();
						isShowingBackPressDialog = false;
					}
				}, 2);

				PopUp.setBackListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopUp.hide();
						isShowingBackPressDialog = false;
					}
				});

			} catch (Exception ex) {
				// If the popup cannot be shown, back behaves normally.
				ex.printStackTrace();
				isShowingBackPressDialog = false;
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void refreshView() {

	}

	protected void updateLoginStatus() {

	}

	private void makeActivityImmersive() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// Sticky immersive mode hides both status and navigation bars while the layout keeps a
			// stable, full-screen size.
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
			);
		}
	}

	/**
	 * BUTTON SCREENS
	 */

	protected void doButtonBack() {
		if (!userInteractionOn) {
			return;
		}

		onBackPressed();
	}





	protected void doButtonSettings() {
		// SettingsDialog.isOpen keeps a second settings dialog from opening.
		if (!userInteractionOn || SettingsDialog.isOpen) {
			return;
		}

		new SettingsDialog(this).showDialog(this);
	}

	protected void doButtonStats() {
		if (!userInteractionOn || StatsDialog.isOpen) {
			return;
		}

		new StatsDialog(this).showDialog(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch (key) {
			// Only a change of language refreshes the view; other keys are ignored.
			case PreferencesManager.PREF_LANGUAGE:
				try {
					refreshView();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

		}
	}

	@Override
	public void startActivity(Intent intent) {
		// The flag is set before launching so App treats this activity's pause as navigation.
		App.willStartActivity = true;
		super.startActivity(intent);
	}
}
