package configuration;

import storage.Storage;

/** What the app hands the foundation at start: its lifecycle, storage and settings (no upgrade step runs). */
public class ApplicationConfiguration {

    private final LifecycleHandler lifecycleHandler;
    private final Storage storage;
    private final AppSettings appSettings;

    public ApplicationConfiguration(LifecycleHandler lifecycleHandler, Storage storage, AppSettings appSettings,
                                    UpgradeHandler upgradeHandler) {
        this.lifecycleHandler = lifecycleHandler;
        this.storage = storage;
        this.appSettings = appSettings;
    }

    public LifecycleHandler getLifecycleHandler() { return lifecycleHandler; }

    public Storage getStorage() { return storage; }

    public AppSettings getAppSettings() { return appSettings; }
}
