package crash;

import android.content.Context;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

import providers.ErrorHandlerProvider;

/**
 * Reports each uncaught exception to analytics, under the known code the app's error handler gives
 * it ("crash" when none), then hands it on to the handler that was there before.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    private final ErrorHandlerProvider provider;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashReporter(ErrorHandlerProvider provider, Thread.UncaughtExceptionHandler previous) {
        this.provider = provider;
        this.previous = previous;
    }

    public static void start(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashReporter) {
            previous = ((CrashReporter) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReporter((ErrorHandlerProvider) context.getApplicationContext(), previous));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        String code = provider.getErrorHandler().getErrorCode(error);
        ApplicationDelegateBase.getAnalyticsTracker().reportError(code == null ? "crash" : code, error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
