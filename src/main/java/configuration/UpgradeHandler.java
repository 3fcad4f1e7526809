package configuration;

/** The app's upgrade handler, handed to the foundation at start: whether upgrades are on. */
public abstract class UpgradeHandler {

    public abstract boolean isEnabled();
}
