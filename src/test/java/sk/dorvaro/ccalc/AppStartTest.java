/*
 * Checks that the application Robolectric creates from the manifest is
 * CurrencyConverterApplication, and that its startup wired the foundation library: the delegate
 * singleton, an analytics tracker, and the feedback and rating configs that the library's screens
 * get by casting the application. It then runs the error handler's mapping from a throwable's
 * stack to an error code. Finally it confirms that this package declares exactly one launcher
 * activity, ConvertActivity.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider;
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfigProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The program's start: the Application from the manifest, and the launcher it names. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Replaces the stack with a single frame of the given class and method, so the error handler
     * sees a crash that seems to come from that call; the file name and line number are arbitrary.
     */
    private static Throwable thrownAt(Throwable error, String className, String method) {
        error.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, method, "X.java", 1)});
        return error;
    }

    @Test
    public void applicationStartsWithItsConfigurationAndNamesTheLauncher() {
        CurrencyConverterApplication app = (CurrencyConverterApplication) RuntimeEnvironment.getApplication();
        // Identity, not equality: the delegate must hold this very application instance.
        assertTrue(ApplicationDelegateBase.getInstance() == app);
        assertTrue(ApplicationDelegateBase.getAnalyticsTracker() != null);
        // the foundation's screens cast the application to their config providers
        FeedbackConfig feedback = ((FeedbackConfigProvider) app).getFeedbackConfig();
        assertEquals(app.getString(R.string.email), feedback.getAppEmail());
        assertTrue(feedback.getStages().containsKey(R.string.issue_stage_6));
        assertEquals(R.style.Theme_Calculator_Foundation_Rating, ((RatingConfigProvider) app).getRatingConfig().getStyleResId());

        // known platform crashes get their codes, through a wrapping exception too
        Throwable spell = thrownAt(new NullPointerException(), "android.view.textservice.SpellCheckerSession",
                "handleOnGetSentenceSuggestionsMultiple");
        // The matching frame sits in the cause, not in the thrown RuntimeException, yet its code
        // is still found.
        assertEquals("CC-467", app.getErrorHandler().getErrorCode(new RuntimeException(spell)));
        assertEquals("CC-542", app.getErrorHandler().getErrorCode(
                thrownAt(new IndexOutOfBoundsException(), "android.text.SpannableStringBuilder", "checkRange")));
        // Matching goes by class as well as method: the same method name under another class
        // yields no code, so the result is null.
        assertNull(app.getErrorHandler().getErrorCode(thrownAt(new NullPointerException(), "a.B", "checkRange")));

        // Limiting the query to this package leaves out launchers of other apps, so one match
        // means one launcher entry here.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals("sk.dorvaro.ccalc.ConvertActivity", found.get(0).activityInfo.name);
    }
}
