package configuration;

import androidx.lifecycle.Lifecycle;

/** Gives the application-wide lifecycle (started while any screen is started). */
public interface LifecycleHandler {

    Lifecycle getLifecycle();
}
