package timeformat;

/**
 * Formats an elapsed time for analytics: whole seconds.
 */
public final class ElapsedTimeFormatter {
    private ElapsedTimeFormatter() {
    }

    public static String format(long millis) {
        return Long.toString(millis / 1000);
    }
}
