package configuration;

import storage.Storage;

/** What the app hands the foundation at start: its lifecycle, storage, settings and upgrade steps. */
public class ApplicationConfiguration {

    private final LifecycleHandler lifecycleHandler;
    private final Storage storage;
    private final AppSettings appSettings;
    private final UpgradeHandler upgradeHandler;

    public ApplicationConfiguration(LifecycleHandler lifecycleHandler, Storage storage, AppSettings appSettings,
                                    UpgradeHandler upgradeHandler) {
        this.lifecycleHandler = lifecycleHandler;
        this.storage = storage;
        this.appSettings = appSettings;
        this.upgradeHandler = upgradeHandler;
    }

    public LifecycleHandler getLifecycleHandler() { return lifecycleHandler; }

    public Storage getStorage() { return storage; }

    public AppSettings getAppSettings() { return appSettings; }

    public UpgradeHandler getUpgradeHandler() { return upgradeHandler; }
}
