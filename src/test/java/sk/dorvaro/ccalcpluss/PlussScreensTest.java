/*
 * Robolectric tests of the app's screens: the About screen's mail and tutorial buttons, the
 * tutorial's video link, the preference checks on number separators, and the crash reporter that
 * stores an uncaught exception and later offers it by mail. Each test builds an activity through
 * Robolectric, clicks its views, and reads the intents the shadow records instead of launching
 * them.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.helper.ErrorReporter;
import sk.dorvaro.ccalcpluss.helper.Prefs;

@RunWith(RobolectricTestRunner.class)
public class PlussScreensTest {
    /**
     * Application context from Robolectric, used to read the expected strings from the same
     * resources the screens use.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aboutMailsTheDeveloperAndOpensTheTutorialThatPlaysTheVideo() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.b_email).performClick();
        // Robolectric records started intents instead of launching them; the mail button starts a
        // chooser, so the actual send intent is read from its EXTRA_INTENT extra.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(ctx.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        about.findViewById(R.id.b_tutorial).performClick();
        Intent tutorial = shadowOf(about).getNextStartedActivity();
        // Resolving through the package manager checks which activity the tutorial intent reaches,
        // whatever way the intent names its target.
        ResolveInfo target = ctx.getPackageManager().resolveActivity(tutorial, 0);
        assertEquals(TutorialActivity.class.getName(), target.activityInfo.name);

        // The tutorial is built with that same intent, so it sees any extras the About screen put
        // in it.
        TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        t.findViewById(R.id.b_youtube).performClick();
        Intent video = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(ctx.getString(R.string.youtube_address), video.getDataString());
    }

    @Test
    public void prefsRejectSeparatorsThatClash() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        Preference thousands = prefs.findPreference("edittext_thousands_sep");
        Preference decimal = prefs.findPreference("edittext_decimal_sep");
        // The listener is called directly rather than through the preference UI; "." as thousands
        // separator is refused with the decimal_vs_thousands toast, so with the starting settings
        // it clashes with the decimal separator.
        assertFalse(thousands.getOnPreferenceChangeListener().onPreferenceChange(thousands, "."));
        assertEquals(ctx.getString(R.string.decimal_vs_thousands), ShadowToast.getTextOfLatestToast());
        // An empty decimal separator is refused as well.
        assertFalse(decimal.getOnPreferenceChangeListener().onPreferenceChange(decimal, ""));
        // A space is accepted, and the accepted value becomes the preference's summary.
        assertTrue(thousands.getOnPreferenceChangeListener().onPreferenceChange(thousands, " "));
        assertEquals(" ", thousands.getSummary());
    }

    @Test
    public void crashIsStoredThenOfferedByMail() {
        // The default handler is process-wide, so the old one is saved here and restored in
        // finally, leaving later tests unaffected.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // Set before install so the reporter finds it already in place; the assertion below then
        // shows the reporter hands the crash on after storing it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            ErrorReporter reporter = ErrorReporter.getInstance();
            reporter.install(ctx);
            RuntimeException crash = new RuntimeException("boom");
            // The handler is called directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handedOn[0]);
            assertTrue(reporter.hasStackTraces());

            AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
            // Sending consumes the stored reports: the mail text carries the trace, here
            // containing "boom", and afterwards hasStackTraces is false.
            reporter.sendStoredReports(a);
            Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
            assertFalse(reporter.hasStackTraces());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
