package configuration;

/** Device facts the app's layout decisions use. */
public interface AppSettings {

    int DEVICE_PHONE = 0;
    int DEVICE_LARGE_PHONE = 1;
    int DEVICE_TABLET = 2;

    int getDeviceType();
}
