// Stand-in for Amazon Publisher Services' AdRegistration (aps-sdk, not served): holds the test and
// logging switches.
package com.amazon.device.ads;

public class AdRegistration {
    private static boolean testMode;
    private static boolean logging;

    private AdRegistration() {
    }

    public static void enableTesting(boolean enabled) {
        testMode = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }
}
