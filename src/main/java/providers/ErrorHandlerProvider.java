package providers;

import errors.ErrorHandler;

/** Gives the application's error handler. */
public interface ErrorHandlerProvider {

    ErrorHandler getErrorHandler();
}
