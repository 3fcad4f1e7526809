package configuration;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

/** The process lifecycle (its initializer is declared in the manifest). */
public class DefaultLifecycleHandler implements LifecycleHandler {

    @Override
    public Lifecycle getLifecycle() {
        return ProcessLifecycleOwner.get().getLifecycle();
    }
}
