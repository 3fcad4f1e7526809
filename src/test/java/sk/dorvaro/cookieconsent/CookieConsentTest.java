/*
 * Robolectric tests that the consent banner is added to the given container only when the SIM
 * country is in the EU, and that pressing OK hides it, with a later show adding no second banner.
 */
package sk.dorvaro.cookieconsent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieConsentTest {

	private Activity withSim(String country) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The country is set through Robolectric's TelephonyManager shadow as the SIM country ISO
		// code, which is the value the banner decision is tested against.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
		return activity;
	}

	@Test
	public void bannerShowsInTheEuUntilOk() {
		Activity activity = withSim("SK");
		FrameLayout root = new FrameLayout(activity);
		CookieConsent.show(activity, root);
		assertEquals(1, root.getChildCount());

		View banner = root.getChildAt(0);
		banner.findViewById(R.id.b_ok).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		// Showing again after OK still leaves one child, so an accepted banner is not added again.
		CookieConsent.show(activity, root);
		assertEquals(1, root.getChildCount());
	}

	@Test
	public void noBannerOutsideTheEu() {
		Activity activity = withSim("us");
		FrameLayout root = new FrameLayout(activity);
		CookieConsent.show(activity, root);
		assertEquals(0, root.getChildCount());
	}
}
