package errors;

import java.util.Arrays;

/** Error texts and throwables for reports. */
public final class StringFormatter {

    private StringFormatter() {}

    /** The root cause of an error. */
    public static Throwable unwrap(Throwable error) {
        while (error.getCause() != null && error.getCause() != error) {
            error = error.getCause();
        }
        return error;
    }

    /** A throwable carrying the message, its stack starting skipFrames frames above the caller. */
    public static Throwable format(String message, int skipFrames) {
        Throwable error = new Throwable(message);
        StackTraceElement[] stack = error.getStackTrace();
        error.setStackTrace(Arrays.copyOfRange(stack, Math.min(stack.length, 1 + skipFrames), stack.length));
        return error;
    }
}
