/*
 * The app's Application subclass stores itself in a static field during attachBaseContext, so the
 * static getters work for code that runs before onCreate. onCreate then counts the launch, builds
 * the configuration, initialises its storage and replaces the tracker list. The instance methods
 * that read the configuration work only after that. The shared analyticsTracker forwards each call
 * to whatever trackers are current, so it can be handed out at any time.
 */
package com.zenrolio.foundation.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.lifecycle.Lifecycle;

import com.zenrolio.foundation.android.debug.DebugMenu;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import configuration.AppSettings;
import configuration.ApplicationConfiguration;
import errors.ErrorHandler;
import providers.ErrorHandlerProvider;
import storage.Storage;
import ratingcore.RatingPreferences;
import userexperience.UserExperienceSettings;

/**
 * The foundation's Application: builds the app's configuration and analytics trackers at start and
 * gives them, and the application itself, to every part of the app.
 */
public abstract class ApplicationDelegateBase extends Application implements ErrorHandlerProvider {

    /**
     * getInstance, getApplicationDelegate and getContext all return this field, which is null
     * until attachBaseContext runs.
     */
    private static ApplicationDelegateBase instance;
    private static final List<AnalyticsTracker> trackers = new ArrayList<>();
    // Hands each event and error on to every tracker the app created.
    private static final AnalyticsTracker analyticsTracker = new AnalyticsTracker() {
        @Override
        public void track(AnalyticsEvent event) {
            // Events sent before onCreate fills the list reach no tracker and are dropped.
            for (AnalyticsTracker tracker : trackers) {
                tracker.track(event);
            }
        }

        @Override
        public void reportError(String code, Throwable error) {
            for (AnalyticsTracker tracker : trackers) {
                tracker.reportError(code, error);
            }
        }
    };

    private final ErrorHandler errorHandler = new ErrorHandler();
    private ApplicationConfiguration configuration;
    private final UserExperienceSettings userExperienceSettings = new UserExperienceSettings() { };

    /**
     * Called once from onCreate and must not return null, because getStorage is called on the
     * result right away.
     */
    protected abstract ApplicationConfiguration createApplicationConfiguration();

    protected abstract List<AnalyticsTracker> createAnalyticsTrackers();

    public static ApplicationDelegateBase getInstance() {
        return instance;
    }

    public static ApplicationDelegateBase getApplicationDelegate() {
        return instance;
    }

    public static ApplicationDelegateBase getContext() {
        return instance;
    }

    public static AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The manifest's content providers (androidx.startup's initializers) start before onCreate.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RatingPreferences.countLaunch(this);
        configuration = createApplicationConfiguration();
        // Storage is initialised before createAnalyticsTrackers runs, so trackers built there can
        // already use it.
        configuration.getStorage().init(this);
        // Clearing first means the list holds only the trackers from the latest
        // createAnalyticsTrackers call, never duplicates.
        trackers.clear();
        trackers.addAll(createAnalyticsTrackers());
        // The masked flag is non-zero only in debuggable builds, so the debug menu is available
        // there alone.
        DebugMenu.available = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * This getter, getSettings and getStorage throw NullPointerException if called before onCreate
     * sets the configuration.
     */
    public Lifecycle getApplicationLifecycle() {
        return configuration.getLifecycleHandler().getLifecycle();
    }

    public AppSettings getSettings() {
        return configuration.getAppSettings();
    }

    public Storage getStorage() {
        return configuration.getStorage();
    }

    public UserExperienceSettings getUserExperienceSettings() {
        return userExperienceSettings;
    }

    @Override
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
