/*
 * Application delegate that sets up shared services. The static initializer enables vector
 * drawables from resources, and feedback and rating configs are built from the current theme on
 * each call. It supplies the application configuration with an upgrade handler whose isEnabled
 * returns true, and takes its analytics trackers from TrackerFactory. onCreate starts crash
 * reporting, registers an exception logger on the event bus and installs getKnownErrorCode as the
 * error classifier; getInstance casts the base delegate to this class.
 */
package sk.dorvaro.ccalc;

import interaction.UserInteractionConfig;

import core.EventBusHolder;

import providers.ErrorHandlerProvider;

import analytics.AnalyticsTracker;

import storage.DefaultStorage;

import errors.StringFormatter;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig;
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig;

import java.util.Collections;
import java.util.List;

import configuration.ApplicationConfiguration;
import configuration.DefaultAppSettings;
import configuration.DefaultLifecycleHandler;
import configuration.UpgradeHandler;

import crash.CrashReporter;
import crash.ExceptionLogger;

import utils.RatingConfigFactory;
import utils.ThemeProvider;

@SuppressLint("Registered")
public class CurrencyConverterApplication extends ApplicationDelegateBase implements UserInteractionConfig, ErrorHandlerProvider {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Unwraps the error, then matches only the top stack frame by substrings of its class and
     * method names, for two exception types. A match returns a fixed code; anything else returns
     * null. For example, an IndexOutOfBoundsException thrown first in
     * SpannableStringBuilder.checkRange gives "CC-542".
     */
    private static String getKnownErrorCode(Throwable error) {
        error = StringFormatter.unwrap(error);
        if (error instanceof NullPointerException) {
            final StackTraceElement element = error.getStackTrace()[0];
            if (element.getClassName().contains("SpellCheckerSession") &&
                    element.getMethodName().contains("handleOnGetSentenceSuggestionsMultiple")) {
                return "CC-467";
            }
        }
        if (error instanceof IndexOutOfBoundsException) {
            final StackTraceElement element = error.getStackTrace()[0];
            if (element.getClassName().contains("SpannableStringBuilder") &&
                    element.getMethodName().contains("checkRange")) {
                return "CC-542";
            }
        }
        return null;
    }

    /**
     * The cast assumes the registered delegate is this class.
     */
    public static CurrencyConverterApplication getInstance() {
        return (CurrencyConverterApplication) getApplicationDelegate();
    }

    @Override
    public FeedbackConfig getFeedbackConfig() {
        // Built fresh on each call, so the theme and dark flag reflect the theme at call time.
        return new FeedbackConfig.FeedbackConfigBuilder()
                .setTheme(ThemeProvider.getThemeResId())
                .setDarkTheme(ThemeProvider.isDarkTheme())
                .addIssueStage(R.string.issue_stage_1)
                .addIssueStage(R.string.issue_stage_2)
                .addIssueStage(R.string.issue_stage_3)
                .addIssueStage(R.string.issue_stage_4)
                .addIssueStage(R.string.issue_stage_5)
                .addIssueStage(R.string.issue_stage_6)
                .setEmail(getString(R.string.email))
                .build();
    }

    @Override
    public RatingConfig getRatingConfig() {
        return RatingConfigFactory.create(this, R.style.Theme_Calculator_Foundation_Rating);
    }

    @Override
    protected ApplicationConfiguration createApplicationConfiguration() {
        return new ApplicationConfiguration(
                new DefaultLifecycleHandler(),
                new DefaultStorage(),
                new DefaultAppSettings(null, Collections.emptyList()),
                new UpgradeHandler() {
                    @Override
                    public boolean isEnabled() { return true; }
                }
        );
    }

    @Override
    protected List<AnalyticsTracker> createAnalyticsTrackers() {
        return TrackerFactory.createTrackers();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Make sure AsyncTask is loaded early
        try {
            // Class.forName loads and initializes the class. Any Throwable is swallowed, so a
            // failure here does not stop startup.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}

        CrashReporter.start(this);
        EventBusHolder.register(new ExceptionLogger());

        // Installed after crash reporting and the exception logger are in place.
        getErrorHandler().setHandler(CurrencyConverterApplication::getKnownErrorCode);
    }
}
