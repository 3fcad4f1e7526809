/*
 * Asks the user for fine location, gets one fix, reverse-geocodes it to a country code and opens
 * ConvertActivity with that code. It opens ConvertActivity with null instead when the user skips,
 * when permission or settings are refused, when the fix fails or when 10 seconds pass. A tap on
 * Allow runs the runtime permission check, then LocationService's settings check, then a location
 * request with a posted timeout; the listener hands a fix to a background geocode task whose
 * result ends the screen. Skip, denial, failure, timeout and a geocoded fix all end in
 * openMainActivity, which marks the request completed and finishes. While waiting, the Allow
 * button morphs into a circle that gives way to a Lottie animation, and Skip becomes Cancel;
 * cancelPendingWork stops the animations, timeout and geocode task on skip and in onDestroy.
 */
package sk.dorvaro.ccalc;

import core.CurrencyPrefs;

import analytics.AnalyticsEvent;
import analytics.EventParam;

import location.GeocoderHelper;
import location.LocationService;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrolio.foundation.advertising.location.ILocationListener;
import com.zenrolio.foundation.advertising.location.Location;
import com.zenrolio.foundation.android.ApplicationDelegateBase;

public class LocationPermissionActivity extends AppCompatActivity {

	/**
	 * Registered as a field initializer because registerForActivityResult must be called before
	 * the activity is started; the granted boolean goes to onPermissionRequestResult.
	 */
	private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionRequestResult);

	private LocationButtonAnimator buttonAnimator;
	private Button allowButton;
	private TextView skipButton;
	private String cancelLabel;
	private Handler timeoutHandler;
	/**
	 * Requested orientation from before lockOrientation, put back in onDestroy.
	 */
	private int savedOrientation;
	/**
	 * Starting corner radius of the Allow button background, read from a dimension in setupViews
	 * and used as the animator's start value.
	 */
	private float cornerRadius;
	/**
	 * Kept so cancelPendingWork can cancel the running lookup; null until a fix arrives.
	 */
	private AsyncTask geocodeTask;
	private ILocationListener locationListener = new ILocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Unregisters first, so later updates from LocationService stop reaching this listener
			// and cannot start a second geocode task.
			LocationService.getInstance().removeLocationListener(this);

			ApplicationDelegateBase.getAnalyticsTracker().logEvent(new AnalyticsEvent("LocationRequestResult",
					new EventParam[]{EventParam.create("status", location == null ? "Fail" : "Success")}));

			// A null location counts as a failed fix and leaves without a country.
			if (location != null) {
				geocodeTask = new ReverseGeocodeTask(location).execute();
			} else {
				skipLocation();
			}
		}
	};

	/**
	 * Turns a fix into a country code off the main thread, since the geocoder lookup can block;
	 * its result drives openMainActivity.
	 */
	private class ReverseGeocodeTask extends AsyncTask<Void, Void, String> {
		private final Location location;

		ReverseGeocodeTask(Location location) {
			this.location = location;
		}

		@Override
		protected String doInBackground(Void... voids) {
			Address address = GeocoderHelper.getAddress(LocationPermissionActivity.this, location);
			// No address means no country, so ConvertActivity gets a null code.
			if (address == null) {
				return null;
			} else {
				return address.getCountryCode();
			}
		}

		/**
		 * Runs on the main thread and only if the task was not cancelled, so cancelPendingWork
		 * keeps it from opening ConvertActivity.
		 */
		@Override
		protected void onPostExecute(String countryAlpha2) {
			super.onPostExecute(countryAlpha2);
			openMainActivity(countryAlpha2);
		}
	}

	/**
	 * Callback of LocationService.checkLocationSettings: true starts the loading UI and the fix
	 * request, false leaves without a country.
	 */
	private void handlePermissionResult(boolean granted) {
		if (granted) {
			scheduleLoadingState();
			requestLocationFix();
		} else {
			skipLocation();
		}
	}

	private void showLoadingState() {
		// Swap the skip label to Cancel.
		skipButton.setText(cancelLabel);

		// Clear the Allow button text; animateButton morphs the button into a circle.
		allowButton.setText(null);
		allowButton.setClickable(false);

		// The animator is created only here, so cancelPendingWork finds one only once loading has
		// started.
		buttonAnimator = new LocationButtonAnimator(findViewById(R.id.lottieAnimationView));
		buttonAnimator.animateButton(allowButton, cornerRadius);
	}

	/**
	 * Runs a two-phase morph: the enter set shrinks and rounds the button, then the exit set
	 * scales the button down while fading the Lottie view in; both sets are kept so
	 * cancelAnimations can stop whichever is running.
	 */
	private static class LocationButtonAnimator {
		private LottieAnimationView animationView;
		private AnimatorSet enterAnimator;
		private AnimatorSet exitAnimator;

		private LocationButtonAnimator(LottieAnimationView animationView) {
			this.animationView = animationView;
		}

		/**
		 * Null checks cover a missing Lottie view and an exit set that exists only after the enter
		 * set has ended.
		 */
		private void cancelAnimations() {
			if (animationView != null) {
				animationView.cancelAnimation();
			}
			if (enterAnimator != null) {
				enterAnimator.cancel();
			}
			if (exitAnimator != null) {
				exitAnimator.cancel();
			}
		}

		private static void applyWidthAnimation(Button button, ValueAnimator animation) {
			ViewGroup.LayoutParams params = button.getLayoutParams();
			// Writing the width back through setLayoutParams relayouts the button each frame; the
			// params must be non-null, so the button must already be attached.
			params.width = (Integer) animation.getAnimatedValue();
			button.setLayoutParams(params);
		}

		public void animateButton(final Button button, float targetCornerRadius) {
			// Animates the drawable's cornerRadius from the starting radius to 1000, far past half
			// the final side, so the square ends fully round.
			ObjectAnimator animator = ObjectAnimator.ofFloat(
					(GradientDrawable) button.getBackground(),
					"cornerRadius",
					targetCornerRadius,
					1000);

			// Width goes from the current width to the height: a 600 by 150 button ends 150 by
			// 150, a square the large radius turns into a circle.
			final ValueAnimator widthAnimator = ValueAnimator.ofInt(button.getWidth(), button.getHeight());
			widthAnimator.addUpdateListener((animation) -> applyWidthAnimation(button, animation));

			enterAnimator = new AnimatorSet();
			// The set's duration applies to both children, so radius and width change together
			// over 300 ms.
			enterAnimator.setDuration(300);
			enterAnimator.setInterpolator(new DecelerateInterpolator());
			enterAnimator.playTogether(animator, widthAnimator);
			enterAnimator.addListener((new AnimatorListenerAdapter() {
				private void applyScale(Button button, ValueAnimator animation) {
					float v = (Float) animation.getAnimatedValue();
					button.setScaleY(v);
					button.setScaleX(v);
				}

				private void applyExitFrame(Button button, ValueAnimator animation) {
					// One value v runs 1 to 0: the Lottie view's alpha and scale are 1 - v and the
					// button's alpha is v, so at v = 0.25 the animation shows at 75% while the
					// button is at 25%.
					animationView.setAlpha(1f - (Float) animation.getAnimatedValue());
					animationView.setScaleY(1f - (Float) animation.getAnimatedValue());
					animationView.setScaleX(1f - (Float) animation.getAnimatedValue());
					button.setAlpha((Float) animation.getAnimatedValue());
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animationView.setVisibility(View.VISIBLE);
					// Made visible at alpha 0 so it appears only through the fade below.
					animationView.setAlpha(0f);

					ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 0);
					scaleAnimator.addUpdateListener((scaleAnimation) -> applyScale(button, scaleAnimation));

					ValueAnimator fadeAnimator = ValueAnimator.ofFloat(1, 0);
					// The fade starts 150 ms after the shrink begins and, with the set's 300 ms
					// duration, ends at 450 ms.
					fadeAnimator.setStartDelay(150);
					fadeAnimator.addUpdateListener((alphaAnimation) -> applyExitFrame(button, alphaAnimation));

					exitAnimator = new AnimatorSet();
					exitAnimator.setDuration(300);
					exitAnimator.setInterpolator(new DecelerateInterpolator());
					exitAnimator.playTogether(scaleAnimator, fadeAnimator);
					exitAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Removed from layout once the fade ends, so it no longer takes space
							// or taps.
							button.setVisibility(View.GONE);
						}
					});
					exitAnimator.start();
				}
			}));

			enterAnimator.start();
		}
	}

	/**
	 * Saves the prior request, then locks to the current orientation family (either landscape or
	 * either portrait), so a rotation cannot recreate the activity mid-request and drop the
	 * listener, animation and timeout.
	 */
	private void lockOrientation() {
		int orientation = getResources().getConfiguration().orientation;
		savedOrientation = getRequestedOrientation();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to LocationService; this activity handles none itself.
		LocationService.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockOrientation();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup also runs when the activity is destroyed before any outcome, so a posted
		// timeout, geocode result or location callback does not reach a finished activity.
		restoreOrientation();
		cancelPendingWork();
		LocationService.getInstance().removeLocationListener(locationListener);
	}

	private void onPermissionGranted() {
		ApplicationDelegateBase.getAnalyticsTracker().logEvent(new AnalyticsEvent("LocationRequestPermissionGrant"));
		startLocationUpdates();
	}

	/**
	 * Starts the fix and arms a 10000 ms timeout that leaves without a country unless another
	 * outcome ends the flow first.
	 */
	private void requestLocationFix() {
		LocationService.getInstance().requestLocation();

		// One handler for every request, so cancelPendingWork removes each posted timeout.
		if (timeoutHandler == null) {
			timeoutHandler = new Handler();
		}
		timeoutHandler.postDelayed(this::onLocationTimeout, 10000);
	}

	private void requestLocationPermission() {
		// An already granted permission skips the system dialog.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			onPermissionGranted();
		} else {
			permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
		}
	}

	private void startLocationUpdates() {
		LocationService.getInstance().addLocationListener(locationListener);
		// The listener is registered before the settings check; the check's boolean answer arrives
		// in handlePermissionResult, which only then requests a fix.
		LocationService.getInstance().checkLocationSettings(this, this::handlePermissionResult);
	}

	private void scheduleLoadingState() {
		// Delays the switch to the loading UI by 200 ms.
		new Handler().postDelayed(this::showLoadingState, 200);
	}

	private void cancelPendingWork() {
		if (buttonAnimator != null) {
			buttonAnimator.cancelAnimations();
		}
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}
		if (geocodeTask != null) {
			// cancel(true) may interrupt the geocoder thread and stops onPostExecute from running.
			geocodeTask.cancel(true);
		}
	}

	private void restoreOrientation() {
		setRequestedOrientation(savedOrientation);
	}

	/**
	 * Cancels first so a pending timeout or geocode result cannot open ConvertActivity a second
	 * time.
	 */
	private void skipLocation() {
		cancelPendingWork();
		openMainActivity(null);
	}

	private void openMainActivity(String countryAlpha2) {
		// Marks the request completed whatever the outcome, including a null country.
		CurrencyPrefs.setLocationRequestCompleted();
		Intent intent = new Intent(this, ConvertActivity.class);
		// countryAlpha2 is null in every outcome except a geocoded fix with an address.
		intent.putExtra("EXTRA_LOCATION_COUNTRY_CODE", countryAlpha2);
		startActivity(intent);
		// Zero animations replace this screen with no visible transition.
		overridePendingTransition(0, 0);
		finish();
	}

	private void setupViews() {
		cancelLabel = getString(android.R.string.cancel);
		setContentView(R.layout.activity_location_permission);

		allowButton = findViewById(R.id.location_allow_button);
		cornerRadius = getResources().getDimension(R.dimen.grid_col_width);
		GradientDrawable shape = (GradientDrawable) allowButton.getBackground();
		shape.setCornerRadius(cornerRadius);
		allowButton.setOnClickListener(this::onAllowClick);

		skipButton = findViewById(R.id.location_skip_button);
		skipButton.setOnClickListener(this::onSkipClick);
	}

	private void onAllowClick(View v) {
		ApplicationDelegateBase.getAnalyticsTracker().logEvent(new AnalyticsEvent("LocationRequestAllowClick"));
		requestLocationPermission();
	}

	private void onSkipClick(View v) {
		// The label tells the two states apart: it equals cancelLabel only after showLoadingState,
		// so a tap logs Cancel while loading and Skip before.
		boolean isCancel = skipButton.getText().equals(cancelLabel);
		ApplicationDelegateBase.getAnalyticsTracker().logEvent(new AnalyticsEvent(isCancel ? "LocationRequestCancelClick" : "LocationRequestSkipClick"));
		skipLocation();
	}

	private void onPermissionRequestResult(Boolean isGranted) {
		if (isGranted) {
			onPermissionGranted();
		} else {
			ApplicationDelegateBase.getAnalyticsTracker().logEvent(new AnalyticsEvent("LocationRequestPermissionDenied"));
			// Denial goes straight to openMainActivity; nothing is pending yet because no fix was
			// requested.
			openMainActivity(null);
		}
	}

	private void onLocationTimeout() {
		ApplicationDelegateBase.getAnalyticsTracker().logEvent(new AnalyticsEvent("LocationRequestTimedOut"));
		skipLocation();
	}
}
